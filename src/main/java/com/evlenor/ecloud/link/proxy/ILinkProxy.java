package com.evlenor.ecloud.link.proxy;

public interface ILinkProxy {
}
