package com.evlenor.ecloud.link.proxy;

public class FileProxy extends AbsLinkProxy {
}
