/*
 * Changes the EIG manage id stored in the agent's configuration file. On the sending side, execute
 * writes the id as a line after the command code, then reads the reply through the base class. On
 * the receiving side, process reads that line and copies the configuration file to a ".new" file,
 * replacing the matching entry along the way. It then moves the copy over the original and answers
 * with a result code and a message. The configuration is reloaded afterwards whether or not the
 * rewrite succeeded.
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

public class UpdateEigManageIdCommand extends UAgentCommand implements Serializable {

    private static final long serialVersionUID = -8921101503251782790L;
    private String manageId;

    public UpdateEigManageIdCommand() {
        this.setCode(UPDATE_EIG_MANAGE_ID);
    }

    @Override
    public void execute(InputStream in, PrintWriter out) throws IOException {
        // This line must come before the base class reads the reply, since process reads it as the
        // first line after the code.
        out.println(this.getManageId());
        super.execute(in, out);
    }

    @Override
    public void process(InputStream input, PrintWriter out) throws IOException {
        DataInputStream in = exchange(input);

        String manageId = in.readLine();

        try {

            String path = ESBEnviroment.home + CONFIG_PATH + "/" + UAGENT_FILE_NAME;

            File file = new File(path);
            File newFile = new File(path + ".new");

            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newFile)));

            String line = null;
            // Every line that starts with the key is replaced and all other lines are copied as
            // they are, so "KEY=old" becomes "KEY=" plus the received id. If no line matches, the
            // copy equals the original, and each line is ended with "\n".
            while ((line = br.readLine()) != null) {
                if(line.startsWith(MANAGE_ID)){
                    bw.write(MANAGE_ID + "=" + manageId + "\n");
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
            out.println("Update-EIG Manage Id command is successful!");
        } catch (Exception ex) {
            out.println(FAILED);
            out.println(ex.getLocalizedMessage());
            ResSystem.getLog().reportException(ex, ex.getLocalizedMessage());
        } finally{
            // Runs in finally, so the loaded settings are refreshed after both success and
            // failure.
            ESBEnviroment.reloadConfig();
        }
    }

    public String getManageId() {
        return manageId;
    }

    public void setManageId(String manageId) {
        this.manageId = manageId;
    }
}
