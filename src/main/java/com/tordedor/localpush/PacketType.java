/*
 * Holds the integer codes LocalPushSocket uses: request types it sends, reply types receiveResult
 * matches, and negative failure codes. They are instance fields, so each reset creates a fresh
 * copy.
 */
package com.tordedor.localpush;

public class PacketType {

	public int legacyPacketA    = 99;
	public int legacyPacketB    = 100;
	
	public int typeOne   = 1;
	public int typeTwo   = 2;
	public int typeThree = 3;
    public int typeFour  = 4;
    public int typeFive  = 5;
    public int typeSix   = 6;
    public int typeSeven = 7;
    public int typeEight = 8;
    public int typeNine  = 9;
    public int typeNinety     = 90;

    

    /**
     * In hex each request is 0x110N and each reply 0x210N, so a request value plus 4096 gives the
     * reply value with the same N.
     */
    public int dataRequest     = 4353;
    public int dataReceive    = 8449;
    public int registerRequest = 4354;
    public int registerAck        = 8450;
    public int smsRequest      = 4355;
    public int smsResult       = 8451;
    public int accountRequest      = 4356;
    public int resAck          = 8452;
    public int ackRequest           = 4357;
    public int ackAck           = 8453;
    public int ackRequest2          = 4358;
    public int ackAck2           = 8454;

    /**
     * connect returns connectFailed and sendPacket returns writeFailed; receiveResult treats any
     * value below zero as failure.
     */
    public int connectFailed   = -1000;
    public int writeFailed     = -2000;
    public int resultError     = -3000;
    public int timeoutError    = -4000;

}
