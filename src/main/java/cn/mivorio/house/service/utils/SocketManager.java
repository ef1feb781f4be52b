/*
 * Reads one framed reply from a connected socket: lines between the response start and end markers
 * are joined, each followed by CRLF, and returned, while lines before the start marker are
 * skipped. The result is null when no start marker arrives or reading fails before it. The socket
 * is closed in every case, so callers cannot reuse it afterwards.
 */
package cn.mivorio.house.service.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

/*
 *  Socket 操作类
 *  提供读取操作类
 */
public class SocketManager {

    /**
     *  读取Socket 返回数据
     * @param socket 需要读取socket对象
     */
    public static String getSocketData(Socket socket){
        String sendData = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));

            String nStr ;
            // If the stream ends without an end marker, whatever was gathered after the start
            // marker is returned.
            while ((nStr = reader.readLine()) != null) {
                if (nStr.equals("------ response start ------")) {
                    sendData = "";
                    continue;
                }
                else if (nStr.equals("------ response end ------")) {
                    break;
                } else if (sendData != null) {
                    sendData += nStr + "\r\n";
                }

            }
            reader.close();
            writer.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return sendData;
    }
}
