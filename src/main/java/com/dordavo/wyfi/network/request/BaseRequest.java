/*
 * Empty base that request bodies extend; Jackson skips unknown properties when reading it.
 */
package com.dordavo.wyfi.network.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseRequest
{
    public BaseRequest() {}

}
