/*
 * Contract for network configuration: the channel, device and serial identifiers, the protocol
 * parameters, a parameter map, and refreshing SIM information.
 */
package com.welnetra.base.net;

import com.welnetra.base.net.protocol.DeviceParams;

import java.util.Map;

public interface NetworkApi {
    String getChannel();
    void setChannel(String channel);
    void setDeviceNum(String deviceNum);
    void setSerialNum(String serialNum);
    
    DeviceParams getProtocolParams();
    Map<String, Object> getParamMap();

    void refreshSimInfo();

}
