/*
 * Contract for expansion models, with the JSON key that holds their type.
 */
package com.evlenor.ecloud.expand;

public interface IExpandModel {

    boolean isValid();

    interface Json{
        String TYPE = "type";
    }

}
