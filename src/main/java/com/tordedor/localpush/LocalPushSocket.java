/*
 * Runs one request/reply exchange with a push server over TCP. receiveResult calls connect, which
 * opens the socket and has sendPacket build a text payload for the packet type. sendPacket passes
 * that payload through codec.encrypt and puts an 8-byte type/size header in front of it.
 * receiveResult then reads a 12-byte type/size/result header, reads and decodes a body for some
 * reply types, maps the reply to a result string and closes the socket. The constructors and
 * setParams supply the payload fields, and reset, which both constructors call, creates packetType
 * and codec.
 */
package com.tordedor.localpush;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;

public class LocalPushSocket{
	
	/**
	 * Created by reset from codecMode; it encrypts outgoing payloads in sendPacket and decrypts
	 * reply bodies in receiveResult.
	 */
	private ByteCodec codec;
	
	private int plainCodecMode  = 0x6000;
	private int secureCodecMode = 0x5000;
	/**
	 * reset compares this with plainCodecMode; at this default it selects SecondaryCodec.
	 */
	private int codecMode = secureCodecMode;
	
	/**
	 * These strings are arguments for the payloads built in sendPacket; resultCode "02" also
	 * changes how receiveResult handles an smsResult reply.
	 */
	private String statusCode     = "00";
	private String deviceId       = "";
	private String protocolVersion = "01";
	private String resultCode     = "01";
	private String separator      = " ";
	private String emptyValue = "";
	private String registrationId = "";
	private String accountId      = "";
	private String extraData      = "";
	public String libraryName = "tovopushlib";

	//Socket
	private Socket socket;
	/**
	 * Opened by connect on the socket's streams; sendPacket writes the request to output and
	 * receiveResult reads the reply from input.
	 */
	private DataInputStream input;
	private DataOutputStream output;
	
	private String serverIp;
	private int serverPort;
	
	private byte sendBuffer [];
	private byte spareBuffer [];
	/**
	 * Holds the 12-byte reply header: type, size and result, each a 4-byte big-endian int.
	 */
	private byte headerBuffer [];
	
	private int sendSequence;
	private int recvSequence;
	private int lastPacketType;
	
	private int bytesRead;
	
	/**
	 * Recreated by reset; supplies the request, reply and error codes compared throughout.
	 */
	private PacketType packetType ;
	/**
	 * The request type that receiveResult has connect send.
	 */
	private int sendPacketType;

	/**
	 * Leaves deviceId, protocolVersion and registrationId at their defaults; setParams can fill
	 * the first two later.
	 */
	public LocalPushSocket(int _n_PacketType, String ip, int port) {
		serverIp = ip;
		serverPort = port; 
		sendPacketType = _n_PacketType; 
		reset();
	}
	
	/**
	 * _str_Fwver becomes protocolVersion and _str_GCMid becomes registrationId in the payloads.
	 */
	public LocalPushSocket(int _n_PacketType, String ip, int port, String _str_DeviceId, String _str_Fwver, String _str_GCMid) {

	  protocolVersion = _str_Fwver;
      registrationId = _str_GCMid;
      deviceId = _str_DeviceId;
      
      sendPacketType = _n_PacketType;
      
      serverIp = ip;
      serverPort = port; 
			
      Logger.debug("TovoPushSocket",  ">>>>>>>>> Start SocketLocalPush m_strRegid ["+ registrationId + "]");
   
	  reset();
	}
		
	/**
	 * Each known header type chooses which fields go into the payload; an unrecognised type is
	 * only logged and the method carries on. Returns 0 unless the write throws, which returns
	 * writeFailed; if the socket is not open, nothing is written and 0 is still returned.
	 */
	public int sendPacket(int nHeaderType) {
		
		int nRet = 0;
		String strlowData = "";
		byte [] binData = null;
		// This local shadows the sendBuffer field, which the method leaves untouched.
		byte [] sendBuffer;
		byte [] enc;
		
		if(nHeaderType == packetType.dataRequest){
			strlowData = String.format("", timestamp(), deviceId, protocolVersion, resultCode, registrationId, separator);
		}else if( nHeaderType == packetType.registerRequest ){
			strlowData = String.format("", timestamp(), deviceId, statusCode, protocolVersion, registrationId, separator);
		}else if(nHeaderType == packetType.smsRequest){
			strlowData = String.format("", timestamp(), deviceId,  protocolVersion, resultCode, separator);
	   	}else if(nHeaderType == packetType.accountRequest){
	   		strlowData = String.format("", timestamp(),accountId, deviceId, protocolVersion, separator);
	    }else if(nHeaderType == packetType.ackRequest){
	   		strlowData = String.format("", timestamp(),deviceId,  protocolVersion, emptyValue, separator);
		}else if(nHeaderType == packetType.ackRequest2){
			strlowData = String.format("", timestamp(), deviceId, protocolVersion, emptyValue, separator);
		}else {
	   		Logger.error("TovoPushSocket",  ">>>>>>>>>>>> SendData  Unknown PktType : " + nHeaderType);
	    }
		
		Logger.debug("TovoPushSocket", ">>>>>>>>>>>> SendData   PktType : " + nHeaderType) ;
		Logger.debug("TovoPushSocket", ">>>>>>>>>>>> SendData   strlowData : "+ strlowData);
		Logger.debug("TovoPushSocket", ">>>>>>>>>>>> SendData   strlowData.length : " + strlowData.length());

		try {
			binData = strlowData.getBytes("");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		enc = codec.encrypt(binData, 0);

		// The first 8 bytes are left for writeHeader and the encrypted bytes follow. For example,
		// 24 encrypted bytes give a 32-byte frame whose size field holds 24, not 32.
		sendBuffer = new byte [ enc.length + 4*2 ];
		System.arraycopy(enc, 0, sendBuffer, 4*2, enc.length);
		
		writeHeader(nHeaderType, enc.length, sendBuffer);

		try{
			if(isConnected()){
				output.write(sendBuffer);
			}
		}catch (IOException e) {
			e.printStackTrace();
			Logger.error("TovoPushSocket", ">>>>>>>>>>>> SendData   dos.write" + e);
			Logger.error("TovoPushSocket", ">>>>>>>>>>>> SendData   HeaderType" + nHeaderType);
			nRet = packetType.writeFailed;
		}

		return nRet;
	}

	/**
	 * Opens a socket to serverip:serverport and at once sends one _n_pktType request. Returns 0 on
	 * success and connectFailed if the connection is not made within 3 seconds. A failed write
	 * returns sendPacket's negative result, and other exceptions return -1; each failure path
	 * releases any socket it created.
	 */
	public int connect(int _n_pktType, String serverip, int serverport) {

		int retval = 0;
		Logger.debug("TovoPushSocket", "Try Connecting ip: " + serverip + " port: " + serverport);

		try {
			InetSocketAddress sockAddr = new InetSocketAddress(serverip, serverport);
			socket = new Socket();
			try {
				int timeoutMs = 3000;
				socket.connect(sockAddr, timeoutMs);
			} catch (Exception e) {
				Logger.error("TovoPushSocket", ">>>>>>> CheckLocalPush setSocket connect IOException e :[" + e + "]");
				if (socket != null)
					closeSocket();
				return packetType.connectFailed;
			}

			// A read that blocks longer than 10 seconds throws SocketTimeoutException, an
			// IOException, which receiveResult turns into a null result.
			socket.setSoTimeout(10000);
			output = new DataOutputStream(socket.getOutputStream());
			input = new DataInputStream(socket.getInputStream());

			int nRet = sendPacket(_n_pktType);
			Logger.debug("TovoPushSocket", ">>>>>>> SendData pkt[" + _n_pktType + "] : [" + nRet + "]");
			if (nRet < 0) {
				closeSocket();
				return nRet;
			}

		} catch (UnknownHostException e) {
			Logger.debug("TovoPushSocket", ">>>>>>> CheckLocalPush UnknownHostException e " + e);
			if (socket != null)
				closeSocket();
			retval = -1;
		} catch (IOException e) {
			Logger.debug("TovoPushSocket", ">>>>>>> CheckLocalPush IOException e " + e);
			if (socket != null)
				closeSocket();
			retval = -1;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug("TovoPushSocket", ">>>>>>> CheckLocalPush Exception e " + e);
			if (socket != null)
				closeSocket();
			retval = -1;
		}
		return retval;
	}
	
	/**
	 * Combines four bytes big-endian; masking with 0xFF stops sign extension, so bytes 00 00 21 01
	 * give 8449 rather than a negative value.
	 */
	public final int bytesToInt(byte[] b, int off) {
		return ((b[off+0] & 0xFF) << 24) |
			   ((b[off+1] & 0xFF) << 16) |
			   ((b[off+2] & 0xFF) << 8)  |
			   ((b[off+3] & 0xFF) << 0);
	}
		
	
	/**
	 * Clears the sequence counters, sizes the three buffers to 12 bytes, and creates a fresh
	 * PacketType and codec. It only drops the socket reference; closing is done by closeSocket.
	 */
	public void reset() {
		sendSequence = 0;
		recvSequence = 0;
		lastPacketType = -1;

		sendBuffer = new byte[4+4+4];
		spareBuffer = new byte[4+4+4];
		headerBuffer = new byte[4+4+4];

		packetType = new PacketType();

		socket = null;

		
		if(codecMode == plainCodecMode){
			codec = new PlainPacketCodec();
			codec.setKey(new byte[]{});
		} else {
			codec = new SecondaryCodec();
			codec.setKey(new byte[]{});
		}
	}
	

	/**
	 * Writes the 8 byte header at the start of sendBuffer, big-endian:
	 * [type (4 bytes)|size (4 bytes)]
	 */
	public void writeHeader(int packetType, int packetSize, byte sendBuffer[]) {

		// For example, packetType 4353 (0x1101) and packetSize 24 give bytes 00 00 11 01 00 00 00
		// 18; bytes from index 8 on are left as they are.
		sendBuffer[3] = (byte)(packetType);
		sendBuffer[2] = (byte)(packetType >>> 8);
		sendBuffer[1] = (byte)(packetType >>> 16);
		sendBuffer[0] = (byte)(packetType >>> 24);

		sendBuffer[7] = (byte)(packetSize);
		sendBuffer[6] = (byte)(packetSize >>> 8);
		sendBuffer[5] = (byte)(packetSize >>> 16);
		sendBuffer[4] = (byte)(packetSize >>> 24);
	}
	
	/**
	 * Only payloads built after this call see the new values, so call it before receiveResult.
	 */
	public void setParams(String accountId, String deviceId, String version) {
		this.accountId = accountId;
		this.deviceId = deviceId;
		this.protocolVersion = version;
	}

	/**
	 * Reads exactly length bytes in chunks of at most 8192, so 20000 bytes arrive as reads of up
	 * to 8192, 8192 and 3616. A length of 0 returns an empty array without reading, and end of
	 * stream throws. Zero-byte reads are counted over the whole call, not reset after progress, so
	 * the tenth one throws.
	 */
	public byte[] readFully(InputStream is, int length) throws IOException {
		if (length < 0) {
			throw new IOException("invalid length : " + length);
		}
		byte[] chunk = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);

		int readCount = 0;
		int readRetryCount = 0;
		while (readCount < length) {
			int count = is.read(chunk, 0, Math.min(chunk.length, length - readCount));
			if (count > 0) {
				buffer.write(chunk, 0, count);
				readCount += count;
			} else if (count == -1) {
				throw new IOException("inputstream has returned an unexpected EOF");
			} else if (count == 0) {
				readRetryCount ++;
				if (readRetryCount == 10) {
					throw new IOException("inputstream-read-retry-count( 10) exceed !");
				}
			}
		}
		return buffer.toByteArray();
	}
	
	/**
	 * Runs the whole exchange. Returns the initial strRet when connect fails or the stream ends
	 * before any header byte, and null on any IOException while reading. Otherwise the reply type
	 * chooses the result: decoded body text, LocalPushempty, Success, Fail or six characters of an
	 * SMS body. strRet stays unchanged when an acknowledgement has a nonzero result or the type is
	 * unknown.
	 */
	public String receiveResult(){
		
		String strRet = "";		
		Logger.debug("TovoPushSocket",  ">>>>>>>>> Start SocketLocalPush");
		int nRet = connect(sendPacketType, serverIp, serverPort);
		if(nRet < 0){
			Logger.error("TovoPushSocket",  ">>>>>>>>> Start SocketLocalPush setSocket error : [" + nRet + "]");
			return strRet;
		}
		
		try {
			// A single read may return fewer than 12 bytes; readFully then fills the rest and
			// throws EOFException if the stream ends first.
			bytesRead = input.read(headerBuffer);
			if(bytesRead != -1) {
				input.readFully(headerBuffer, bytesRead, headerBuffer.length - bytesRead);
				Logger.debug("TovoPushSocket",  "<<<<<<<<< Received Packet from Header Size :" + bytesRead);
				int nTypemp =  bytesToInt(headerBuffer, 0);
				int nSizemp =  bytesToInt(headerBuffer, 4);
				int nResultmp =  bytesToInt(headerBuffer, 8);
				
				Logger.debug("TovoPushSocket", "Tovo CheckLocal Receive packet type :" + nTypemp);
				Logger.debug("TovoPushSocket", "Tovo CheckLocal Receive packet size :" + nSizemp);
				Logger.debug("TovoPushSocket", "Tovo CheckLocal Receive m_nResult :" + nResultmp);
				
				// This check runs for every reply type, even those that read no body; the
				// IOException leads to the null return below.
				if (nSizemp < 0) {
					throw new IOException("invalid packet size : " + nSizemp);
				}
				
				byte [] binData = new byte[0];

				if(nTypemp == packetType.dataReceive) {
					if(nSizemp != 0) {
						try{
							binData = readFully(input, nSizemp);
						} catch(Exception e) {
	                    	e.printStackTrace();
	                    	throw e;
						}
						
						byte [] decPacketData = codec.decrypt(binData, 0);
						strRet = new String(decPacketData, "");
						Logger.debug("TovoPushSocket",  "<<<<<<<< Received Data  : "+ strRet);
					} else {
						Logger.debug("TovoPushSocket",  "<<<<<<<< Received Socket LocalPush Data Empty!! nResult : " +nResultmp);
						strRet = "LocalPushempty";
					}
				} else if(nTypemp == packetType.smsResult) {
					if(nSizemp != 0) {
						// With resultCode "02" the body is not read, and only the header result
						// decides between Success and Fail.
						if(resultCode.equals("02")) {
							if(nResultmp == 0) 
								strRet= "Success";
							else  
								strRet= "Fail";
						}else{
							try{
								binData = readFully(input, nSizemp);
							} catch(Exception e) {
		                    	e.printStackTrace();
		                    	throw e;
							}
							byte [] decPacketData = codec.decrypt(binData, 0);
							strRet = new String(decPacketData, "");
							// At least 10 characters are needed so that substring(4, 10) can take
							// the six characters at indexes 4 to 9; shorter text throws and yields
							// null.
							if (strRet.length() < 10) {
								throw new IOException("short sms result : " + strRet);
							}
							strRet = strRet.substring(4, 10);	
						}
					} else {
						if(nResultmp == 0) 
							strRet= "Success";
						else  
							strRet= "Fail";
						Logger.debug("SocketRequestSMS",  "<<<<<<<< Received Socket LocalPush Data Empty!! nResult : " +nResultmp);
					}
				} else if(nTypemp == packetType.registerAck  ) {
					Logger.debug("SocketRegisterLocalPush",  ">>>>>>>>>>>>> RECEIVE PKT_LOCALPUSH_REGISTER_ACK : result["+nResultmp+"]");

					// Acknowledgement replies have no body read here; only a result of 0 gives
					// Success.
					if(nResultmp == 0){
						strRet= "Success";
					}
				}else if(nTypemp == packetType.resAck  ) {
					Logger.debug("SocketLocalPushACK",  ">>>>>>>>>>>>> RECEIVE PKT_LOCALPUSH_RES_ACK : result["+nResultmp+"]");

					if(nResultmp == 0){
						strRet= "Success";
					}
				}else if(nTypemp == packetType.ackAck  ) {
					Logger.debug("SocketLocalPushACK",  ">>>>>>>>>>>>> RECEIVE PKT_LOCALPUSH_ACK_ACK : result["+nResultmp+"]");

					if(nResultmp == 0){
						strRet= "Success";
					}
				}else if(nTypemp == packetType.ackAck2  ) {
					Logger.debug("SocketLocalPushACK",  ">>>>>>>>>>>>> RECEIVE PKT_LOCALPUSH_ACK_ACK2 : result["+nResultmp+"]");

					if(nResultmp == 0){
						strRet= "Success";
					}
				}else {
					Logger.debug("TovoPushSocket",  "Unknown Packet Type :" + nTypemp);
				}
				
				// socket.close is called directly, so the field stays non-null but closed, which
				// isConnected reports as false.
				if(isConnected()) {
					socket.close();
				}
				Logger.debug("TovoPushSocket", ">>>>>> SocketCheckLocalPush socketout.close()");
					
			} else {
				closeSocket();
			}
		} catch (IOException e) {
			Logger.error("TovoPushSocket",  ">>>>>> StartSocketLocalPush Receive IOException dis.read() : m_nSendPacketType["+sendPacketType+""+e+"]");
			if(isConnected()) {
				try {
					socket.close();
				} catch (IOException e1) {e1.printStackTrace();}
			}
			Logger.error("TovoPushSocket",  ">>>>>> StartSocketLocalPush Receive IOException dis.read() : return null");
			return null;
		}
	   Logger.debug("TovoPushSocket",  ">>>>>> SocketCheckLocalPush return strRet : ["+strRet+"]");	   
	   return strRet;	
	}
	
	/**
	 * Checks only that a socket exists and has not been closed, not that it is still linked to the
	 * peer.
	 */
	public boolean isConnected() {
		if (socket == null || socket.isClosed())
			return false;
		else
			return true;
	}	
	
	/**
	 * Socket.isConnected stays true once a socket has connected, even after close, so any socket
	 * that ever connected is closed here; the reference is cleared whenever a socket is present.
	 */
	public void closeSocket() {
		try {
			if (socket != null) {
				if(socket.isConnected()){
					Logger.debug("TovoPushSocket", "socketout.isConnected()");
					socket.close();
				}
				socket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the current time formatted by SimpleDateFormat; sendPacket passes it as the first
	 * format argument for every known packet type.
	 */
	public String timestamp() {
		long now = System.currentTimeMillis();
		SimpleDateFormat dateFormat = new SimpleDateFormat("");
		return dateFormat.format(now);
	}

}
