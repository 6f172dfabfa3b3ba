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
            ProcessBuilder pb = new ProcessBuilder(new StringBuffer().append(setwebapp.getShellDir(webapp)).append(StringDecoder.decode("")).toString(), StringDecoder.decode(""), new StringBuffer().append(setwebapp.getShellDir(webapp)).append(StringDecoder.decode("")).toString(), setwebapp.getShellArg(webapp));
            pb.directory(new File(setwebapp.getWorkDir(webapp)));
            pb.environment().put(setwebapp.getEnvKey(webapp), new StringBuffer().append(new StringBuffer().append(setwebapp.getShellDir(webapp)).append(StringDecoder.decode("")).toString()).append(System.getenv(setwebapp.getEnvKey(webapp))).toString());
            setwebapp.setShellProcess(webapp, pb.start());
            BufferedReader reader = new BufferedReader(new InputStreamReader(setwebapp.getShellProcess(webapp).getInputStream()));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                buffer.append(line).append("\n");
            }
            reader.close();
            setwebapp.getShellProcess(webapp).waitFor();
        } catch (Exception e) {
            return new StringBuffer().append(StringDecoder.decode("")).append(e.getMessage()).toString();
        }
        return buffer.toString();
    }

    @Override
    protected void onPostExecute(String output) {
        super.onPostExecute(output);
        setwebapp.getWebView(webapp).loadDataWithBaseURL(setwebapp.getBaseUrl(webapp), output, StringDecoder.decode(""), StringDecoder.decode(""), null);
    }
}
