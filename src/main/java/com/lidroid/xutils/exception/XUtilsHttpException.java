/*
 * Carries an int code alongside the message and cause that go up to BaseException. Only the four
 * constructors that take a code store it, the other four leave it at 0, and getExceptionCode
 * returns whatever was stored.
 */
package com.lidroid.xutils.exception;

/**
 * 带状态码的HTTP异常。
 */
public class XUtilsHttpException extends BaseException {

    private static final long serialVersionUID = 1L;

    /**
     * Stays at the Java default of 0 when a constructor without a code parameter is used.
     */
    private int exceptionCode;

    public XUtilsHttpException() {
        super();
    }

    public XUtilsHttpException(String detailMessage) {
        super(detailMessage);
    }

    public XUtilsHttpException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public XUtilsHttpException(Throwable throwable) {
        super(throwable);
    }

    public XUtilsHttpException(int exceptionCode) {
        super();
        this.exceptionCode = exceptionCode;
    }

    public XUtilsHttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public XUtilsHttpException(int exceptionCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.exceptionCode = exceptionCode;
    }

    public XUtilsHttpException(int exceptionCode, Throwable throwable) {
        super(throwable);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
