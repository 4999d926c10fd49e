/*
 * Declares the one operation every command exposes: run against an Android Context and return a
 * typed CommandResult. Each failure kind is its own checked exception, so CommandExecutor can map
 * it to a distinct error code.
 */
package ru.ixralor.centro.command;

import android.content.Context;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;

import ru.ixralor.centro.exception.AuthenticationException;
import ru.ixralor.centro.exception.InternetConnectionException;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.TransportException;
import ru.ixralor.centro.exception.VKAuthenticationException;

public interface Command<T> extends Serializable {

	public CommandResult<T> execute(Context context) throws SQLException, IOException, InternetConnectionException, JSONException, TransportException, AuthenticationException, ServiceException, VKAuthenticationException;

}
