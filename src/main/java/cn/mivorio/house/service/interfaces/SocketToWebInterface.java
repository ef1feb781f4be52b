package cn.mivorio.house.service.interfaces;

/**
 * A listener that SocketDataManager can hold for web requests relayed through the device.
 */
public interface SocketToWebInterface {
}
