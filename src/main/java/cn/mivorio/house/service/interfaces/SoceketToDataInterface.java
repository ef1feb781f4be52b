package cn.mivorio.house.service.interfaces;

/**
 * Receives what SocketDataManager reads from the device.
 */
public interface SoceketToDataInterface {
    void responseData(int temp, String response);

    void responseSendData(int temp, String response);
}
