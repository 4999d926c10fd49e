/*
 * Defines the integer result codes that CommandExecutor stores in a CommandResult, and turns a
 * result into user feedback. Connection and transport failures both show the same short toast.
 * Every other code, OK included, is passed over silently.
 */
package ru.ixralor.centro.command;

import android.content.Context;
import android.widget.Toast;

import ru.ixralor.centro.R;

public class ErrorProcessor {

    /**
     * Codes run from 0 to 10 without gaps, with 0 meaning success.
     */
    public static final int OK = 0;
    public static final int DATA_BASE_ERROR = 1;
    public static final int SERVER_ERROR = 2;
    public static final int AUTHENTICATION_ERROR = 3;
    public static final int CONNECTION_ERROR = 4;
    public static final int RESULT_NULL_ERROR = 5;
    public static final int TRANSPORT_ERROR = 6;
    public static final int VK_ERROR = 7;
    public static final int VK_AUTHENTICATION_ERROR = 8;
    public static final int SERVICE_EXCEPTION = 9;
    public static final int IO_EXCEPTION = 10;

    public static void processError(CommandResult<?> result, Context c) {
        switch (result.getCode()){
            case CONNECTION_ERROR:
                Toast.makeText(c, R.string.error_internet_connecton, Toast.LENGTH_SHORT).show();
                break;
            case TRANSPORT_ERROR:
                Toast.makeText(c, R.string.error_internet_connecton, Toast.LENGTH_SHORT).show();
                break;
            default:

                break;
        }
    }

}
