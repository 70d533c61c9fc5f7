/*
 * Unchecked exception for network failures: because it extends RuntimeException, neither throwers
 * nor callers need a throws clause, and its four constructors pass the message and cause straight
 * to the superclass.
 */
package cn.ixtanix.net;

/**
 * 网络异常
 */
public class DamaiNetException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public DamaiNetException() {
        super();
    }

    public DamaiNetException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DamaiNetException(String detailMessage) {
        super(detailMessage);
    }

    public DamaiNetException(Throwable throwable) {
        super(throwable);
    }

}
