/*
 * Abstract contract for a transport: connect to an IP and port, close, send, and receive plainly,
 * with a timeout or from a worker thread; Observable lets subclasses publish status.
 */
package com.rscja.team.qcom.socket;

import java.util.Observable;

/**
 * 传输数据基类，所有传输都要继承此类
 */
public abstract class BaseTransport extends Observable {

       public abstract boolean connect(final String ip, final int port);

       public abstract boolean close();
       
       public abstract boolean send(final byte[] data);

       public abstract byte[] receive();

       public abstract byte[] receiveWithTimeout(int timeout);
       
       public abstract boolean sendOnThread(byte[] buf);

	public abstract byte[] receiveOnThread();
}
