/*
 * Runs a command and never lets its checked exceptions escape. Each exception type is caught and
 * turned into an ErrorProcessor code on a fresh CommandResult, and its stack trace is printed.
 * Callers then inspect the code, for example through ErrorProcessor.processError, instead of
 * handling exceptions themselves.
 */
package ru.ixralor.centro.command;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import org.json.JSONException;

import ru.ixralor.centro.exception.AuthenticationException;
import ru.ixralor.centro.exception.InternetConnectionException;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.TransportException;
import ru.ixralor.centro.exception.VKAuthenticationException;

public class CommandExecutor {

    public static final String EXTRA_RESULT = "RESULT";
    public static final String ERROR_CODE = "CODE";

	public static <T> CommandResult<T> executeCommand(Context context, Command<T> command){
		// Created up front so that any caught failure still yields a non-null result carrying a
		// code. On success it is replaced by what execute returns, which may be null when a
		// command has no parser.
		CommandResult<T> result = new CommandResult<T>();
		try {
			result = command.execute(context);
		} catch (AuthenticationException e) {
            result.setCode(ErrorProcessor.AUTHENTICATION_ERROR);
			e.printStackTrace();
		} catch (SQLException e) {
            result.setCode(ErrorProcessor.DATA_BASE_ERROR);
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			// UnsupportedEncodingException is a subclass of IOException, so this clause must stay
			// ahead of the general IOException clause. It maps to SERVER_ERROR, not IO_EXCEPTION.
			result.setCode(ErrorProcessor.SERVER_ERROR);
			e.printStackTrace();
		} catch (InternetConnectionException e) {
			result.setCode(ErrorProcessor.CONNECTION_ERROR);
			e.printStackTrace();
		} catch (TransportException e) {
			result.setCode(ErrorProcessor.TRANSPORT_ERROR);
            try {
                e.printStackTrace();
            } catch (NullPointerException e1){
                e1.printStackTrace();
            }
		} catch (JSONException e) {
			result.setCode(ErrorProcessor.SERVER_ERROR);
			e.printStackTrace();
		} catch (ServiceException e) {
			result.setCode(ErrorProcessor.SERVICE_EXCEPTION);
			e.printStackTrace();
		} catch (IOException e) {
			// Reached by every other IOException not matched by a more specific clause above.
			result.setCode(ErrorProcessor.IO_EXCEPTION);
			e.printStackTrace();
		} catch (VKAuthenticationException e) {
			result.setCode(ErrorProcessor.VK_AUTHENTICATION_ERROR);
			e.printStackTrace();
		}
		return result;
	}

}
