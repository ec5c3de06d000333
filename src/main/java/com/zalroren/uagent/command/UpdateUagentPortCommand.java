/*
 * Changes the listen port stored in the agent's configuration file. On the sending side, execute
 * writes the port as a text line after the command code, then reads the reply through the base
 * class. On the receiving side, process reads that line and copies the configuration file to a
 * ".new" file, replacing the matching entry along the way. It then moves the copy over the
 * original and answers with a result code and a message.
 */
package com.zalroren.uagent.command;

import com.zalroren.base.core.ResSystem;
import com.zalroren.uagent.service.ESBEnviroment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class UpdateUagentPortCommand extends UAgentCommand implements Serializable {

    private static final long serialVersionUID = 6312439137066930736L;
    private String port;

    public UpdateUagentPortCommand() {
        this.setCode(UPDATE_UAGENT_PORT);
    }

    @Override
    public void execute(InputStream in, PrintWriter out) throws IOException {
        // This line must come before the base class reads the reply, since process reads it as the
        // first line after the code.
        out.println(this.getPort());
        super.execute(in, out);
    }

    @Override
    public void process(InputStream input, PrintWriter out) throws IOException {
        DataInputStream in = exchange(input);

        String port = in.readLine();

        try {

            String path = ESBEnviroment.home + CONFIG_PATH + "/" + UAGENT_FILE_NAME;

            File file = new File(path);
            File newFile = new File(path + ".new");

            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newFile)));

            String line = null;
            // Every line that starts with the key is replaced and all other lines are copied, so
            // "KEY=8000" with a received "9000" becomes "KEY=9000"; the value is written exactly
            // as the text that arrived.
            while ((line = br.readLine()) != null) {
                if(line.startsWith(LISTEN_PORT)){
                    bw.write(LISTEN_PORT + "=" + port + "\n");
                } else {
                    bw.write(line + "\n");
                }
            }
            bw.flush();
            // Both streams are closed before the move so the new file is complete and no longer
            // held open.
            bw.close();
            br.close();

            // REPLACE_EXISTING lets the finished copy overwrite the original, and the original is
            // touched only after the whole copy has been written.
            Files.move(newFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);

            // Two reply lines, a code then a message, which is the pair the base class's execute
            // reads.
            out.println(SUCESS);
            out.println("Update-Start-Mode command is successful!");
        } catch (Exception ex) {
            out.println(FAILED);
            out.println(ex.getLocalizedMessage());
            ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
        }
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
