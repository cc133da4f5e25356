/*
 * Outcomes a task reports: success, cancellation or a kind of failure.
 */
package cn.com.valtedor.util;

public enum TaskResult {
    OK,
    FAILED,
    CANCELLED,
    NOT_FOLLOWED_ERROR,
    IO_ERROR,
    AUTH_ERROR
}
