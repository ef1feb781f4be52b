/*
 * Sends JSON commands, each tagged with a random token and a type field, to a device over TCP and
 * hands replies to listeners on the Handler's thread. Each send runs on a new thread that connects
 * to the given address (or wifiIp) on remotePort, writes the payload between request marker lines
 * and collects the lines between response marker lines. The first send also starts a background
 * ServerSocket on port that accepts incoming connections and parses them the same way. Both paths
 * post message 2, which the Handler forwards to SoceketToDataInterface.responseSendData;
 * stopSocket ends the listener so the next send starts a new one.
 */
package cn.mivorio.house.service.utils;

import android.os.Handler;
import android.os.Message;

import cn.mivorio.house.service.interfaces.SoceketToDataInterface;
import cn.mivorio.house.service.interfaces.SocketToWebInterface;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketDataManager {

    /**
     * Target used when a send is given a null address; set from the mivorio.wifiIp system property
     * when present.
     */
    public static String wifiIp = System.getProperty("mivorio.wifiIp", "192.168.4.1");

    public static final String SIMULATE_SERVICE_URL_PREFIX = "https://service.example/house/";

    public static final String LockRequestURL="LockRequestURL";
    public static final String LockResponseBody = "LockResponseBody";
    public static final String LockResponseType = "LockResponseType";


    public static final String GetLockInfoResponse = "GetLockInfoResponse";
    public static final String GetRouterWifiListResponse ="GetRouterWifiListResponse";
    public static final String ModifyLockWifiResponse ="ModifyLockWifiResponse";
    public static final String ModifyRouterWifiResponse ="ModifyRouterWifiResponse";
    public static final String ModifyLockNameResponse ="ModifyLockNameResponse";
    public static final String GetRemoteFileResponse = "GetRemoteFileResponse";

    /**
     * Port the local ServerSocket binds, and the fallback target port when remotePort is 0.
     */
    public static final int port=3178;

    /**
     * Target port for outgoing connections; 0, the value when mivorio.remotePort is unset, is
     * replaced by port on first use in senderData or socketServersConnent.
     */
    public static int remotePort = Integer.getInteger("mivorio.remotePort", 0);

    private static SocketDataManager instance=null;

    private SoceketToDataInterface soceketToDataInterface;
    private SocketToWebInterface socketToWebInterface;

    private SocketDataManager(){}

    /**
     * Lazily creates the single instance; the Handler field is built during construction, so the
     * first call must come from a thread with a Looper, and that thread receives every callback.
     */
    public static SocketDataManager getInstance(){
        if(instance==null)
            instance=new SocketDataManager();

        return instance;
    }

    public void sendData(String address,Map<String,String> params){
        // Adds a token to the caller's map, which is changed in place; the JSON overload then
        // overwrites token with another random value, so only the second one is sent.
        params.put("token", new Random().nextInt()+"");
        sendData(address, new JSONObject(params));
    }

    public void sendData(String address, JSONObject jsonObject){
        // A null thread1 means no listener has started since construction or the last stopSocket;
        // the flags are reset before start so the new accept loop runs.
        if(thread1==null){
            isConnentSocket=true;
            forceEnd=false;
            thread1=new Thread(new Runnable() {
                @Override
                public void run() {
                    socketServersConnent();
                }
            });
            thread1.start();
        }

        final String remoteAddress= address==null?wifiIp:address;
        try {
            jsonObject.put("token", new Random().nextInt() + "");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Serialised here on the caller's thread, so later changes to jsonObject do not reach the
        // sender thread.
        final String requestStr=jsonObject.toString();
        // Every call spawns its own sender thread, so several requests can be in flight at once
        // and their replies are posted in the order each finishes.
        Thread thread2=new Thread(new Runnable() {
            @Override
            public void run() {
                senderData(remoteAddress, requestStr);
            }
        });
        thread2.start();
    }

    public void setSocketToWebInterface(SocketToWebInterface socketToWebInterface) {
        this.socketToWebInterface = socketToWebInterface;
    }


    public void setSoceketToDataInterface(SoceketToDataInterface soceketToDataInterface) {
        this.soceketToDataInterface = soceketToDataInterface;
    }


    public static boolean isConnentSocket;
    public static boolean forceEnd;
    public boolean isChangePort=true;
    /**
     * Built with the no-argument constructor, so it delivers on the Looper of the thread that
     * created the instance. Messages from this class use what 2 and leave arg1 at 0; obj holds the
     * reply text, and a message with a null obj is not forwarded.
     */
    private  Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                if(soceketToDataInterface!=null && msg!=null && msg.obj!=null)
                    soceketToDataInterface.responseData(msg.arg1,(String)msg.obj);

            }else if(msg.what==2){
                if(soceketToDataInterface!=null && msg!=null && msg.obj!=null)
                    soceketToDataInterface.responseSendData(msg.arg1, (String) msg.obj);
            }

        }
    };


    private  ServerSocket serverSocket = null;
    private  Thread thread1 = null;

    /**
     * Clearing the flags and thread1 lets the next sendData start a fresh listener; closing
     * serverSocket makes a blocked accept throw, after which the loop sees isConnentSocket false
     * and exits.
     */
    public  void stopSocket(){
        isConnentSocket=false;
        forceEnd=true;
        thread1 = null;
        try {
            if (null != serverSocket) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    public void getDeviceInfo(String address){
        Map<String,String> paramMap=new HashMap<>();
        paramMap.put("type","getInfo");
        sendData(address,paramMap);
    }

    public void changeSecret(String address,String pin){
        Map<String,String> paramMap=new HashMap<>();
        paramMap.put("type","changeSecret");
        // A null pin is sent as an empty secret.
        paramMap.put("secret",pin==null?"":pin);
        sendData(address, paramMap);
    }

    public void modifyDeviceName(String address,String deviceName){
        Map<String,String> paramMap=new HashMap<>();
        paramMap.put("type", "changeName");
        paramMap.put("name", deviceName);
        sendData(address, paramMap);
    }

    public void modifyDeviceWifi(String address,String wifiName,String wifiPwd){
        Map<String,String> paramMap=new HashMap<>();
        paramMap.put("type", "changeWifi");
        paramMap.put("ssid", wifiName);
        paramMap.put("password", wifiPwd);
        sendData(address, paramMap);
    }

    public void getRouterWifiList(String address){
        Map<String,String> paramMap=new HashMap<>();
        paramMap.put("type", "getRouterList");
        sendData(address, paramMap);
    }
    public void modifyRouterWifi(String address,String wifiName,String wifiPwd,String mac){
        Map<String,String> paramMap=new HashMap<>();
        paramMap.put("type", "changeRouter");
        paramMap.put("ssid", wifiName);
        paramMap.put("password", wifiPwd);
        paramMap.put("mac", mac);
        sendData(address, paramMap);
    }

    /**
     * Packs a complete HTTP/1.0 request text into data, next to url, host and port, and always
     * sends it to wifiIp because the address argument is null.
     */
    public void getRemoteFile(String method, String url, HashMap<String, String> postValues) {

        JSONObject json = new JSONObject();
        try {
            json.put("type", "getRemoteFile");
            json.put("method", method);
            json.put("url", url);
            try
            {
                URL theUrl = new URL(url);
                String host = theUrl.getHost();
                int port = theUrl.getPort();
                String filename = theUrl.getFile();
                json.put("host", host);
                // getPort returns -1 when the URL names no port, so such a URL is sent with port
                // 80 whatever its scheme.
                if (port < 0)
                    port = 80;
                json.put("port",  port);

                // Any method other than POST, compared case-insensitively, produces a GET request;
                // for POST, postValues must be non-null because it is iterated without a check.
                if (method.equalsIgnoreCase("POST")) {
                    JSONObject postValuesJ = new JSONObject();
                    String postString = "";
                    Iterator<Map.Entry<String,String>> iter = postValues.entrySet().iterator();
                    while(iter.hasNext()) {
                        Map.Entry<String,String> entry = iter.next();
                        String key = entry.getKey();
                        String val = entry.getValue();
                        // Null values are left out of both postValues and the form body; e.g.
                        // {a=1, b=x y} yields a=1&b=x+y, though entry order follows HashMap
                        // iteration.
                        if (val != null) {
                            postValuesJ.put(key, val);
                            if (postString.length() > 0)
                                postString += "&";
                            postString += URLEncoder.encode(key) + "=" + URLEncoder.encode(val);
                        }
                    }
                    json.put("postValues", postValuesJ);
                    // Content-Length counts characters, which equals bytes because URL-encoded
                    // text is ASCII; for the example above it is 9, and the CRLF appended after
                    // the body is not counted.
                    String headerText = "POST " + filename + " HTTP/1.0\r\n"
                            + "Content-Length: " + postString.length() + "\r\n"
                            + "Content-Type: application/x-www-form-urlencoded\r\n"
                            + "Host: " + host + "\r\n"
                            + "Accept: application/json\r\n"
                            + "Connection: close\r\n"
                            + "User-Agent: Apache-HttpClient/UNAVAILABLE (java 1.4)\r\n"
                            + "\r\n";
                    headerText += postString + "\r\n";
                    json.put("data", headerText);

                } else {
                    String headerText = "GET " + filename + " HTTP/1.0\r\n"
                            + "Host: " + host + "\r\n"
                            + "Accept: application/json\r\n"
                            + "Connection: close\r\n"
                            + "User-Agent: Apache-HttpClient/UNAVAILABLE (java 1.4)\r\n"
                            + "\r\n";
                    json.put("data", headerText);
                }

            } catch (MalformedURLException e) {
                // On a malformed URL the JSON still carries type, method and url but no host, port
                // or data, and it is sent anyway.
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendData(null, json);
    }

    /**
     * Returns the text after the first blank line of the reply's data field, i.e. the HTTP body;
     * null when the JSON does not parse, data is missing or null, or no CRLF CRLF separator
     * exists.
     */
    public static String getRemoteFileResponseBody(String responseStr) {
        String sendData = null;
        try
        {
            JSONObject jsonObject = new JSONObject(responseStr);
            if(!jsonObject.isNull("data")){
                String data = (String) jsonObject.get("data");

                // e.g. data "HTTP/1.0 200 OK\r\nX: y\r\n\r\n{}" gives p1 = 21 and a body of "{}".
                int p1 = data.indexOf("\r\n\r\n");
                if(p1 != -1) {
                    sendData = data.substring(p1+4);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendData;
    }


    /**
     * 设备返回的消息中body部分
     */
    public static JSONObject getRemoteBody(String response){
        // Never returns null: unless the text after the first blank line starts with { and parses,
        // a fallback object with code -1, a failure message and empty data is returned; a reply
        // without a blank line leaves body empty and gets the fallback too.
        String body="";
        JSONObject json=null;
        if(response!=null){
            int p1=response.indexOf("\r\n\r\n");
            if(p1!=-1)
                body=response.substring(p1 + 4);

            if(body.startsWith("{")){
                try {
                json=new JSONObject(body);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

        }
        if(json==null){
            json=new JSONObject();
            try {
                json.put("code",-1);
                json.put("message","获取数据失败");
                json.put("data","");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
    /**
     * Frame markers; readLine strips line endings, so incoming lines must equal these exactly,
     * with no extra spaces.
     */
    private static final String HEADER_REQUEST_START = "------ request start ------";
    private static final String HEADER_REQUEST_END   = "------ request end ------";
    private static final String HEADER_RESPONSE_START= "------ response start ------";
    private static final String HEADER_RESPONSE_END  = "------ response end ------";


    public String senderData(String remoteAddress, String sendStr) {
        String sendData=null;
        try {
            // A remotePort of 0 is replaced with port once, and the new value stays for later
            // sends.
            if (remotePort == 0) {
                remotePort = port;
            }
            Socket socket = new Socket(remoteAddress, remotePort);

            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));

            if (socket!=null&& reader!=null&&writer!=null) {
                // The request goes out as the start marker line, the JSON, then the end marker
                // line, each ended with CRLF.
                writer.write(HEADER_REQUEST_START + "\r\n");
                writer.write(sendStr);
                writer.write("\r\n" + HEADER_REQUEST_END + "\r\n");
                writer.flush();
                String nStr = "";
                // Lines before the start marker are ignored because sendData stays null; each
                // later line is kept with CRLF re-added, so a line {"a":1} between the markers
                // arrives as that text plus CRLF. Nothing is posted if the stream ends before the
                // end marker.
                while ((nStr = reader.readLine()) != null) {
                    if (nStr.equals(HEADER_RESPONSE_START)) {
                        sendData = "";
                        continue;
                    }
                    if (nStr.equals(HEADER_RESPONSE_END)) {
                        Message message = new Message();
                        message.what = 2;
                        message.obj = sendData;
                        // If the end marker comes without a start marker, obj is null and the
                        // Handler does not forward the message.
                        handler.sendMessage(message);
                        break;
                    }

                    if (sendData != null) {
                        sendData += nStr + "\r\n";
                    }

                }
                writer.close();
                reader.close();
                socket.close();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The sender thread started by sendData ignores this value; listeners get the reply only
        // through the Handler.
        return sendData;
    }


    /**
     * Runs on thread1 and binds port, not remotePort, which appears only in the stop log line. If
     * binding fails the thread ends while thread1 stays set, so sends do not start another
     * listener until stopSocket clears it.
     */
    public void socketServersConnent() {
        try {
            if (remotePort == 0) {
                remotePort = port;
            }
            serverSocket = new ServerSocket(port);
            System.out.println("Server has started and waited for connecting...");

            if(null != serverSocket){
                // forceEnd is checked only between accepts; a blocked accept returns only on a new
                // connection or when stopSocket closes the socket.
                while(isConnentSocket) {
                    if (forceEnd){
                        System.out.println("Server has stopped monitoring on port "+remotePort+" for connecting.");
                        break;
                    }
                    try {
                        Socket socket = serverSocket.accept();
                        System.out.println(socket.getRemoteSocketAddress() + " has connected to the server.");
                        // Each accepted connection is read on its own thread so the loop returns
                        // to accept at once.
                        receiverThread(socket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Parses one incoming connection with the same framing as senderData, echoing each line to
     * standard output, and posts message 2; the finally block closes the socket whether or not
     * reading succeeds.
     */
    private void receiverThread(final Socket socket)
    {
        final Runnable worker = new Runnable() {
            public void run() {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
                    String sendData=null;
                    String nStr;
                    while ((nStr = reader.readLine()) != null) {
                        System.out.println(nStr);
                        if (nStr.equals(HEADER_RESPONSE_START)) {
                            sendData = "";
                            continue;
                        } if (nStr.equals(HEADER_RESPONSE_END)) {

                            Message message = new Message();
                            message.what = 2;
                            message.obj =sendData;
                            handler.sendMessage(message);
                            break;
                        }

                        if (sendData != null) {
                            sendData += nStr + "\r\n";
                        }

                    }
                    reader.close();
                    writer.close();

                } catch (IOException e) {
                    System.out.println(e);
                } finally {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        final Thread receiver = new Thread(worker);
        receiver.start();
    }
    /**
     * Probes the loopback address; any exception leaves the default true, so an error reads as the
     * port being in use.
     */
    public static boolean isLocalPortUsing(int port){
        boolean flag = true;
        try {
            flag =  isPortUsing("127.0.0.1", port);
        } catch (Exception e) {
            MyPublic.log("socket:"+"Exception"+e.toString());
        }
        return flag;
    }

    /**
     * A successful connect means something is listening, giving true; an IOException such as a
     * refused connection gives false. An unresolvable host throws UnknownHostException to the
     * caller.
     */
    public static boolean isPortUsing(String host,int port) throws UnknownHostException{
        boolean flag = false;
        InetAddress Address = InetAddress.getByName(host);
        try {
            Socket socket = new Socket(Address,port);
            flag = true;
            MyPublic.log("socket:"+"true");
        } catch (IOException e) {
            MyPublic.log("socket:"+"false");
        }
        return flag;
    }




}
