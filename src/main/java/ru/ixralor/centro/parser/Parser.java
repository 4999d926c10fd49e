package ru.ixralor.centro.parser;

import java.io.Serializable;

import org.json.JSONException;

import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.exception.ServiceException;
import ru.ixralor.centro.exception.VKAuthenticationException;

/**
 * The interface provides parsing functionality
 *
 * @param <T> type of parsed data
 */
public interface Parser<T> extends Serializable {

    /**
     * Parses received response and returns result instance
     *
     * @param data response
     * @return result whose data contains parsed information
     */
    public CommandResult<T> parse(String data) throws JSONException, ServiceException, VKAuthenticationException;
}
