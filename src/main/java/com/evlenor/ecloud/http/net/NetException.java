/*
 * Checked exception that carries a failure message plus an error code and description. Only the
 * three-argument constructor sets those two; otherwise the code stays 0xffff and desc stays null.
 */
package com.evlenor.ecloud.http.net;

/**
 * 请求返回的错误
 */
public class NetException extends Exception {
    int                 err     = 0xffff;   //默认错误
    String              desc;
    

    public NetException(){
        super();
    }
    
    public NetException(String msg){
        super(msg);
    }
    
    public NetException(String msg, int error, String desc){
        super(msg);
        
        this.err = error;
        this.desc = desc;
    }
    
    public int getError() {
        return err;
    }
    
    public String getDesc() {
        return desc;
    }
}
