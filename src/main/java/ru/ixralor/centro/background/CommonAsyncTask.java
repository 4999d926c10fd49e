/*
 * Runs one Command through CommandExecutor on the AsyncTask background thread and hands the
 * CommandResult to whichever callback is attached when it finishes. A result whose code is
 * ErrorProcessor.OK goes to onPostExecute. Any other code goes to ErrorProcessor.processError and
 * then, for callbacks of the error-aware subclass, to onErrorExecute. attach and detach let the
 * owner swap the callback while the command runs.
 */
package ru.ixralor.centro.background;

import android.content.Context;
import android.os.AsyncTask;

import ru.ixralor.centro.command.Command;
import ru.ixralor.centro.command.CommandExecutor;
import ru.ixralor.centro.command.CommandResult;
import ru.ixralor.centro.command.ErrorProcessor;

/**
 * Асинхронная задача
 * Создается как команда в качестве аргумента. Когда всё выполнено,
 * вызывает, если указан, callback
 * @param <T> Тип результата задачи
 */
public class CommonAsyncTask<T> extends AsyncTask<Object, Void, CommandResult<T>> {

    private Command<T> command;
    protected Context context;
    protected Boolean returnError = true;
    /**
     * Колбэк, реализующий дополнительные действия после окончания задачи
     */
    protected CommonAsyncTaskCallback<T> callback;

    public CommonAsyncTask(Context ctx, Command<T> cmd) {
        command = cmd;
        context = ctx;
    }

    @Override
    protected CommandResult<T> doInBackground(Object... params) {
        return CommandExecutor.executeCommand(context, command);
    }

    @Override
    protected void onPostExecute(CommandResult<T> result) {
        super.onPostExecute(result);

        boolean success = (result.getCode() == ErrorProcessor.OK);

        // With no callback attached, the result is dropped and error processing is skipped as
        // well.
        if (callback != null) {
            if (success) {
                callback.onPostExecute(result);
            } else {
                ErrorProcessor.processError(result, context);
                if (returnError)
                    ((CommonAsyncTaskCallbackWithErrors)callback).onErrorExecute(result);
            }
        }
    }

    public void attach(CommonAsyncTaskCallback<T> callback) {
        // returnError follows the callback's type here, which keeps plain callbacks out of the
        // cast in onPostExecute.
        returnError = callback instanceof CommonAsyncTaskCallbackWithErrors;
        this.callback = callback;
    }

    public void detach() {
        callback = null;
    }
}
