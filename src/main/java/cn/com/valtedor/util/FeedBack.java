/*
 * Contract for reporting a task's start, progress and end in success, failure or cancel, with
 * isAvailable queried on the receiver.
 */
package cn.com.valtedor.util;

public interface FeedBack {
  boolean isAvailable();

  void update(Object progress);

  void start(CharSequence message);

  void setIndeterminate(boolean indeterminate);

  void success(CharSequence message);

  void failed(CharSequence message);

  void cancel(CharSequence message);
}
