/*
 * Prompts on standard input for an application number and a comma-separated list of environment
 * names, then sends an HTTP GET to a reload page on every host of each named environment. main
 * reads and checks both answers and maps the number to a name through the static apps array. It
 * then calls refreshProperties once per environment token. refreshProperties builds each URL from
 * that environment's fixed host list, the port list and a page chosen by the app name, and hands
 * it to invokeURL. invokeURL prints the server's reply or the exception, then control returns for
 * the next host.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.StringTokenizer;

/**
 * This program refreshes all the application properties by invoking the reload pages
 * on a per app basis, invoke this utility to refresh the backend props, App properties or the
 * NDM-library.
 */
public class ConfigRefresher {
    /**
     * Indexed by the number the user types: 0 is Backend, 1 is AppProps, 2 is NDM.
     * refreshProperties compares against these exact strings, so renaming an entry changes which
     * reload page is chosen.
     */
    private static String[] apps = {"Backend", "AppProps", "NDM"};
    /**
     * Upper bound for the index check in main. It must equal apps.length, or an index that passes
     * the check could fail when apps is read.
     */
    private static final int TOTAL_APPS = 3;

    /**
     * Runs one interactive session: read an app number, read environments, refresh each
     * environment in input order. An exception not handled inside, such as an I/O failure on
     * standard input, is printed by the outer catch and the program then ends.
     */
    public static void main(String[] args) {
        try {
            System.out.println("This application refreshes the config file(s) within an application by invoking the ReloadProperties\n" +
                    "servlet on all the JVMs running on the given hostname. If a JVM is not up on a certain port (by design or\n" +
                    "otherwise), it logs a connection exception and moves on \n");

            System.out.println("Enter the application # to refresh - 0 [Backend(backend props)] 1 [AppProperties (application props)] 2 [NDMInput(ndm-libraries)] \n");
            // Both prompts share this 100-byte buffer, so each read takes at most 100 bytes in one
            // call.
            byte[] buffer = new byte[100];

            // read the application number to refresh...
            int appIndex = -1;
            // len is the count of bytes actually read, so only buffer[0..len) is turned into text.
            int len = System.in.read(buffer);
            try {
                // trim drops the newline the console sends: typing 1 and Enter gives "1\n", which
                // parses as 1. Text such as "one" throws NumberFormatException and ends in the
                // exit below.
                appIndex = Integer.parseInt(new String(buffer,0,len).trim());
            } catch(NumberFormatException nfe) {
                System.out.println("Invalid application # - " + new String(buffer,0,len));
                System.exit(-1);
            }

            // A number that parses but is out of range, such as 3 or -1, is rejected with the same
            // message and exit status -1, so apps[appIndex] below is always in bounds.
            if(appIndex < 0 || appIndex >= TOTAL_APPS) {
                System.out.println("Invalid application # - " + new String(buffer,0,len));
                System.exit(-1);
            }

            String appName = apps[appIndex];
            System.out.println("Enter the Environment name in UpperCase like DEV, SIT, PITESIT, UAT, PITEUAT, PREPROD, PROD \n");
            // The new len bounds the text, so bytes left from the first answer beyond it are not
            // included.
            len = System.in.read(buffer);
            // Names are split on commas: "uat, PROD" yields "uat" and " PROD", and the trim on
            // each token drops the space. An empty line yields no tokens, and nothing is
            // refreshed.
            StringTokenizer tokenizer = new StringTokenizer(new String(buffer,0,len).trim(),",");
            // invoke refresh for each of the environments....
            while ( tokenizer.hasMoreTokens() ) {
                String envName = tokenizer.nextToken().trim();
                // A fresh instance per environment; the class keeps no instance fields, so
                // instances share nothing. Each environment's hosts are all called before the next
                // environment starts.
                new ConfigRefresher().refreshProperties(appName,envName);
            }
        } catch(Exception e) {
            // getMessage can be null, in which case "null" is printed; the stack trace follows.
            System.out.println("Got exception - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Chooses the host list by envName, ignoring case, and the reload page by appName, then calls
     * invokeURL once per host and port. A name matching none of the seven checks sends no request
     * and prints nothing. Example: AppProps with UAT sends two requests, to host04.example and
     * host05.example on port 8080, each ending in ReloadAppProps.jsp?action=reload.
     */
    private void refreshProperties(String appName, String envName) {
        // The loop below wraps every branch, so adding a port here repeats each request of the
        // chosen environment on that port too.
        String[] ports = { "8080" };
        // Hosts are read by fixed index in the branches below, so each branch's calls must match
        // its array's length; removing a host without its call throws
        // ArrayIndexOutOfBoundsException.
        String[] DEV_HOSTS = { "host01.example" };
        String[] SIT_HOSTS = { "host02.example" };
        String[] PITESIT_HOSTS = { "host03.example" };
        String[] UAT_HOSTS = { "host04.example", "host05.example" };
        String[] PITEUAT_HOSTS = { "host06.example", "host07.example" };
        String[] PREPROD_HOSTS = { "host08.example", "host09.example", "host10.example", "host11.example", "host12.example","host13.example","host14.example", "host15.example", "host16.example"  };
        String[] PROD_HOSTS = { "host17.example", "host18.example", "host19.example", "host20.example", "host21.example","host22.example" ,
			                     "host23.example", "host24.example", "host25.example","host26.example", "host27.example","host28.example"};
                      
        for(int i=0; i<ports.length; i++) { // invoke this for all the JVMs running on this host...
            // These are separate ifs, but one envName can equal only one literal, so at most one
            // block runs per port.
            if(envName.equalsIgnoreCase("DEV")) {
            	// Exact-case comparison works because appName always comes from the apps array,
            	// not from the user.
            	if(appName.equals("Backend")){
                    invokeURL("http://" + DEV_HOSTS[0] + ":" + ports[i] + "/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                } else if(appName.equals("AppProps")){
                    invokeURL("http://" + DEV_HOSTS[0] + ":" + ports[i] + "/PortalMain/src/ReloadAppProps.jsp?action=reload");
                } else  {
                	// Any other app name, which from main means NDM, gets the application
                	// properties page in DEV.
                	invokeURL("http://" + DEV_HOSTS[0] + ":" + ports[i] + "/PortalMain/src/ReloadAppProps.jsp?action=reload");
                }
            }
            if(envName.equalsIgnoreCase("SIT")) {
            	if(appName.equals("Backend")){
                    invokeURL("http://"+SIT_HOSTS[0]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                } else if(appName.equals("AppProps")){
                    invokeURL("http://"+SIT_HOSTS[0]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                } else {
                	invokeURL("http://"+SIT_HOSTS[0]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                }
            }
            if(envName.equalsIgnoreCase("PITESIT")) {
            	if(appName.equals("Backend")){
                    invokeURL("http://"+PITESIT_HOSTS[0]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                } else if(appName.equals("AppProps")){
                    invokeURL("http://"+PITESIT_HOSTS[0]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                } else {
                	invokeURL("http://"+PITESIT_HOSTS[0]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                }
            }
            // From UAT on, environments have several hosts, and each one is called explicitly in
            // array order.
            if(envName.equalsIgnoreCase("UAT")) {
            	 if(appName.equals("Backend")){
                    invokeURL("http://"+UAT_HOSTS[0]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                    invokeURL("http://"+UAT_HOSTS[1]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                } else if(appName.equals("AppProps")){
                    invokeURL("http://"+UAT_HOSTS[0]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                    invokeURL("http://"+UAT_HOSTS[1]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                } else  {
                	invokeURL("http://"+UAT_HOSTS[0]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                	// For NDM the second UAT host gets the backend page while the first gets the
                	// application page.
                	invokeURL("http://"+UAT_HOSTS[1]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                }
            }
            if(envName.equalsIgnoreCase("PITEUAT")) {
            	 if(appName.equals("Backend")){
                    invokeURL("http://"+PITEUAT_HOSTS[0]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                    invokeURL("http://"+PITEUAT_HOSTS[1]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                } else if(appName.equals("AppProps")){
                    invokeURL("http://"+PITEUAT_HOSTS[0]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                    invokeURL("http://"+PITEUAT_HOSTS[1]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                } else  {
                	invokeURL("http://"+PITEUAT_HOSTS[0]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                	invokeURL("http://"+PITEUAT_HOSTS[1]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                }
            }
            if(envName.equalsIgnoreCase("PREPROD")) {
            	if(appName.equals("Backend")){
                    invokeURL("http://"+PREPROD_HOSTS[0]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                    invokeURL("http://"+PREPROD_HOSTS[1]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                    invokeURL("http://"+PREPROD_HOSTS[2]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                    invokeURL("http://"+PREPROD_HOSTS[3]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                    invokeURL("http://"+PREPROD_HOSTS[4]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                    invokeURL("http://"+PREPROD_HOSTS[5]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                    invokeURL("http://"+PREPROD_HOSTS[6]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                    invokeURL("http://"+PREPROD_HOSTS[7]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                    invokeURL("http://"+PREPROD_HOSTS[8]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
            	} else if(appName.equals("AppProps")){
                    invokeURL("http://"+PREPROD_HOSTS[0]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                    invokeURL("http://"+PREPROD_HOSTS[1]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                    invokeURL("http://"+PREPROD_HOSTS[2]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                    invokeURL("http://"+PREPROD_HOSTS[3]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                    invokeURL("http://"+PREPROD_HOSTS[4]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                    invokeURL("http://"+PREPROD_HOSTS[5]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");    
                    invokeURL("http://"+PREPROD_HOSTS[6]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                    invokeURL("http://"+PREPROD_HOSTS[7]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                    invokeURL("http://"+PREPROD_HOSTS[8]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                } else  {
					invokeURL("http://"+PREPROD_HOSTS[0]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                   	// As in UAT, for NDM the second host gets the backend page and every other
                   	// host the application page.
                   	invokeURL("http://"+PREPROD_HOSTS[1]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload"); 
					invokeURL("http://"+PREPROD_HOSTS[2]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                	invokeURL("http://"+PREPROD_HOSTS[3]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");	
                	invokeURL("http://"+PREPROD_HOSTS[4]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");	
					invokeURL("http://"+PREPROD_HOSTS[5]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");	
                	invokeURL("http://"+PREPROD_HOSTS[6]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");	
                	invokeURL("http://"+PREPROD_HOSTS[7]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");		
                	invokeURL("http://"+PREPROD_HOSTS[8]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");		
                }
            }
            // PROD lists twelve hosts, so one refresh here sends twelve requests per port.
            if(envName.equalsIgnoreCase("PROD")) {
            	if(appName.equals("Backend")){
                    invokeURL("http://"+PROD_HOSTS[0]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                    invokeURL("http://"+PROD_HOSTS[1]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                    invokeURL("http://"+PROD_HOSTS[2]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                    invokeURL("http://"+PROD_HOSTS[3]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                    invokeURL("http://"+PROD_HOSTS[4]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                    invokeURL("http://"+PROD_HOSTS[5]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                    invokeURL("http://"+PROD_HOSTS[6]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                    invokeURL("http://"+PROD_HOSTS[7]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                    invokeURL("http://"+PROD_HOSTS[8]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                    invokeURL("http://"+PROD_HOSTS[9]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                    invokeURL("http://"+PROD_HOSTS[10]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                    invokeURL("http://"+PROD_HOSTS[11]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
                    
				} else if(appName.equals("AppProps")){
                    invokeURL("http://"+PROD_HOSTS[0]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                    invokeURL("http://"+PROD_HOSTS[1]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                    invokeURL("http://"+PROD_HOSTS[2]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                    invokeURL("http://"+PROD_HOSTS[3]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                    invokeURL("http://"+PROD_HOSTS[4]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                    invokeURL("http://"+PROD_HOSTS[5]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");    
                    invokeURL("http://"+PROD_HOSTS[6]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                    invokeURL("http://"+PROD_HOSTS[7]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                    invokeURL("http://"+PROD_HOSTS[8]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                    invokeURL("http://"+PROD_HOSTS[9]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                    invokeURL("http://"+PROD_HOSTS[10]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                    invokeURL("http://"+PROD_HOSTS[11]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                } else  {
					invokeURL("http://"+PROD_HOSTS[0]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                	invokeURL("http://"+PROD_HOSTS[1]+":"+ports[i]+"/PortalMain/src/ReloadBackendProps.jsp?action=reload");
					invokeURL("http://"+PROD_HOSTS[2]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                	invokeURL("http://"+PROD_HOSTS[3]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");	
                	invokeURL("http://"+PROD_HOSTS[4]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
					invokeURL("http://"+PROD_HOSTS[5]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");	
                	invokeURL("http://"+PROD_HOSTS[6]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                	invokeURL("http://"+PROD_HOSTS[7]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
					invokeURL("http://"+PROD_HOSTS[8]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                   	invokeURL("http://"+PROD_HOSTS[9]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
					invokeURL("http://"+PROD_HOSTS[10]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
					invokeURL("http://"+PROD_HOSTS[11]+":"+ports[i]+"/PortalMain/src/ReloadAppProps.jsp?action=reload");
                   	
                }
            }
        }
    }

    /**
     * Sends one GET to fullURL and echoes the reply. Returns true when the response body was read
     * to the end, false on any exception, such as a refused connection where no JVM listens; the
     * error is printed and the caller moves on to the next host.
     */
    private boolean invokeURL(String fullURL) {
        boolean refreshedSuccessFully = true;
        // invoke the reload url....
        try {
            // URLDecoder turns %xx escapes and + signs into characters; the URLs built above
            // contain neither, so they pass through unchanged.
            fullURL = URLDecoder.decode(fullURL,"UTF-8");
            System.out.println("Invoking url - " + fullURL);
            URL url = new URL(fullURL);
            // openConnection only prepares the connection; the request is sent by getInputStream
            // below, which is where an unreachable host or an HTTP error status throws.
            URLConnection con = url.openConnection();

            // get a response...
            try (BufferedReader r = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                // Lines are decoded with the platform default charset and printed as they arrive;
                // try-with-resources closes the reader even when reading fails midway.
                String line = null;
                while (( line = r.readLine()) != null) {
                    System.out.println(line);
                }
            }
            // Reached only after the whole body was read; a failure jumps to the catch instead.
            System.out.println("DONE....\n\n");
        } catch(Exception e) {
            // Any failure, including a malformed URL or an I/O error mid-read, marks the call as
            // not refreshed, and the URL with the exception's class and message is printed.
            refreshedSuccessFully = false;
            System.out.println("While invoking URL " + fullURL + " , got exception -" + e.toString() + " Message - " + e.getMessage() + "\n\n");
        }
        return refreshedSuccessFully;
    }
}
