/*
 * Runs a shell command off the main thread and shows its standard output as a page in the WebView.
 * The command parts, working directory and one environment variable all come from the web app. The
 * started process is stored back on the web app, so it can be reached while the task is running.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import mt.webapp.setwebapp;

public class ProcessRunner extends AsyncTask<Void, Void, String> {
    private final setwebapp webapp;

    public ProcessRunner(setwebapp webapp) {
        this.webapp = webapp;
    }

    @Override
    protected String doInBackground(Void... voids) {
        StringBuilder buffer = new StringBuilder();
        try {
            // The command is four strings: two built from the web app's shell directory plus
            // decoded suffixes, one decoded argument, and the configured shell argument.
            ProcessBuilder pb = new ProcessBuilder(setwebapp.getShellDir(webapp) + StringDecoder.decode(""), StringDecoder.decode(""), setwebapp.getShellDir(webapp) + StringDecoder.decode(""), setwebapp.getShellArg(webapp));
            pb.directory(new File(setwebapp.getWorkDir(webapp)));
            // The variable named by the web app's env key is set to the shell directory and a
            // decoded piece, followed by the value that variable already had in this process.
            pb.environment().put(setwebapp.getEnvKey(webapp), setwebapp.getShellDir(webapp) + StringDecoder.decode("") + System.getenv(setwebapp.getEnvKey(webapp)));
            setwebapp.setShellProcess(webapp, pb.start());
            BufferedReader reader = new BufferedReader(new InputStreamReader(setwebapp.getShellProcess(webapp).getInputStream()));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // Only standard output is captured, line by line, with a newline restored after
                // each line.
                buffer.append(line).append("\n");
            }
            reader.close();
            // The stream is read to its end before waitFor, so the task returns only after the
            // process has closed its output and exited.
            setwebapp.getShellProcess(webapp).waitFor();
        } catch (Exception e) {
            // On any failure, a decoded prefix plus the exception message becomes the page content
            // in place of the output.
            return StringDecoder.decode("") + e.getMessage();
        }
        return buffer.toString();
    }

    @Override
    protected void onPostExecute(String output) {
        super.onPostExecute(output);
        // Runs on the UI thread, where the WebView may be touched, and loads the text with the web
        // app's base URL and decoded MIME type and encoding.
        setwebapp.getWebView(webapp).loadDataWithBaseURL(setwebapp.getBaseUrl(webapp), output, StringDecoder.decode(""), StringDecoder.decode(""), null);
    }
}
