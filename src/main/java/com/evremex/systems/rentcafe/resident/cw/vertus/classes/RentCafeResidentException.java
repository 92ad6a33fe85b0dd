package com.evremex.systems.rentcafe.resident.cw.vertus.classes;

/**
 * A web service call failed: the server could not be reached or its answer could not be read.
 */
public class RentCafeResidentException extends Exception
{
    public RentCafeResidentException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
