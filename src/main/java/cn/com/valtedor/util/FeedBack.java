package cn.com.valtedor.util;

/**
 * Progress reporting callbacks: start, update and end in success, failed or cancel, each with an
 * optional message.
 */
public abstract interface FeedBack {
  public abstract boolean isAvailable();

  public abstract void update(Object paramObject);

  public abstract void start(CharSequence paramCharSequence);

  public abstract void setIndeterminate(boolean paramBoolean);

  public abstract void success(CharSequence paramCharSequence);

  public abstract void failed(CharSequence paramCharSequence);

  public abstract void cancel(CharSequence paramCharSequence);
}
