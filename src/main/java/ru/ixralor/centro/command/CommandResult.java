/*
 * Holds the result code and data that a command's task passes to its callback.
 */
package ru.ixralor.centro.command;

/**
 * Outcome of a command: an ErrorProcessor code and the data. A new result is OK (code 0) with no
 * data, so producers that never set a code report success.
 */
public class CommandResult<T> {

    private int code = ErrorProcessor.OK;
    /**
     * Null until setData is called; the scanner reads the data only on its success path.
     */
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
