/*
 * Plain holder for one tunnel server's address, probe port, status.
 */
package bridge;

public class Tunnel_server_IP_Port 
{
    public  int status=0;
    public  String Tunnel_Srv_IP="";
    public  int Tunnel_Srv_Probe_Port=0;
    
	public Tunnel_server_IP_Port() 
	{
		status=0;
	}
	
}
