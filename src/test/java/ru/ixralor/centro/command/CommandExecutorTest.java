/*
 * Checks how CommandExecutor.executeCommand turns a command's outcome into an ErrorProcessor code.
 * It does so first for each exception a command may throw, through a command that only throws, and
 * then for real commands that reach the server, where the result also carries the command's data
 * or none.
 */
package ru.ixralor.centro.command;

import android.content.Context;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import ru.ixralor.centro.data.Product;
import ru.ixralor.centro.exception.AuthenticationException;
import ru.ixralor.centro.exception.InternetConnectionException;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.TransportException;
import ru.ixralor.centro.exception.VKAuthenticationException;
import ru.ixralor.centro.utils.SharedPreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CommandExecutorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each branch rethrows e under a checked type the execute signature allows; a subclass leaves
     * through its parent's branch, so the executor still sees its runtime type. Anything not
     * matched by the first five branches is cast to VKAuthenticationException.
     */
    private static int codeFor(final Exception e) {
        return CommandExecutor.executeCommand(RuntimeEnvironment.getApplication(), new Command<Object>() {
            @Override
            public CommandResult<Object> execute(Context context) throws SQLException, IOException, JSONException,
                    AuthenticationException, ServiceException, VKAuthenticationException {
                if (e instanceof SQLException) throw (SQLException) e;
                if (e instanceof IOException) throw (IOException) e;
                if (e instanceof JSONException) throw (JSONException) e;
                if (e instanceof AuthenticationException) throw (AuthenticationException) e;
                if (e instanceof ServiceException) throw (ServiceException) e;
                throw (VKAuthenticationException) e;
            }
        }).getCode();
    }

    @Test
    public void eachExceptionBecomesItsCode() {
        // Subtypes get their own codes: UnsupportedEncodingException, an IOException, maps to
        // SERVER_ERROR while a plain IOException maps to IO_EXCEPTION, so the mapping goes by the
        // concrete class.
        assertEquals(ErrorProcessor.AUTHENTICATION_ERROR, codeFor(new AuthenticationException("a")));
        assertEquals(ErrorProcessor.DATA_BASE_ERROR, codeFor(new SQLException("s")));
        assertEquals(ErrorProcessor.SERVER_ERROR, codeFor(new UnsupportedEncodingException("u")));
        assertEquals(ErrorProcessor.CONNECTION_ERROR, codeFor(new InternetConnectionException("c")));
        assertEquals(ErrorProcessor.TRANSPORT_ERROR, codeFor(new TransportException("t")));
        assertEquals(ErrorProcessor.SERVER_ERROR, codeFor(new JSONException("j")));
        assertEquals(ErrorProcessor.SERVICE_EXCEPTION, codeFor(new ServiceException("s")));
        assertEquals(ErrorProcessor.IO_EXCEPTION, codeFor(new IOException("i")));
        assertEquals(ErrorProcessor.VK_AUTHENTICATION_ERROR, codeFor(new VKAuthenticationException("v")));
    }

    @Test
    public void theRealTransportMapsToCodes() {
        // the stand-in server answers: success
        CommandResult<Product> found = CommandExecutor.executeCommand(context, new GetProductById("1", "1"));
        assertEquals(ErrorProcessor.OK, found.getCode());
        // The product's id comes back as a long.
        assertEquals(1L, found.getData().getId());

        // an id the server does not know: the parser's "not found"
        assertEquals(ErrorProcessor.RESULT_NULL_ERROR,
                CommandExecutor.executeCommand(context, new GetProductById("999999", "1")).getCode());

        // the social network refuses an expired sign-in: its own code, not a parse error
        assertEquals(ErrorProcessor.VK_AUTHENTICATION_ERROR,
                CommandExecutor.executeCommand(context, new VKSendComment("hi", 1, 1, "expired")).getCode());

        // a domain nobody answers on: a connection error, with no data
        SharedPreferencesUtil.putDomain(context, "localhost:9");
        // putDomain changes where every later command goes, so this one is sent to a domain with
        // nothing answering.
        CommandResult<Product> refused = CommandExecutor.executeCommand(context, new GetProductById("1", "1"));
        assertEquals(ErrorProcessor.CONNECTION_ERROR, refused.getCode());
        // A failed command carries no data.
        assertNull(refused.getData());
    }
}
