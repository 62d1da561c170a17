/*
 * Checked exception for security setup failures; where it is imported it shadows the runtime
 * java.lang.SecurityException.
 */
package com.brinono.ssbs.swegamification.news.http.exceptions;

public class SecurityException extends Exception{

    public SecurityException(String message){
        super(message);
    }

    public SecurityException(Exception e){
        super(e);
    }
}
