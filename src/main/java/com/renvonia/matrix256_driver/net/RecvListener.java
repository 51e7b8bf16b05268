/*
 * One callback that takes no arguments and returns nothing.
 */
package com.renvonia.matrix256_driver.net;

public interface RecvListener {

    public void recvData();

}
