import com.zalroren.uagent.client.UAgentClient;
import com.zalroren.uagent.command.UAgentCommand;

/**
 * Calls a running agent through the client library and prints what came back.
 * Arguments: host and port (default 127.0.0.1 18181).
 */
public class ClientExample {
    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18181;
        UAgentCommand ping = (UAgentCommand) UAgentClient.pingHost(host, port, 0);
        System.out.println("ping:      " + ping.getResult() + " " + ping.getMsg());
        UAgentCommand home = (UAgentCommand) UAgentClient.getServiceBusHome(host, port, 0);
        System.out.println("home:      " + home.getMsg());
        UAgentCommand manageId = (UAgentCommand) UAgentClient.getManageId(host, port);
        System.out.println("manage id: " + manageId.getMsg());
    }
}
