package com.evlenor.ecloud.link.model;

public enum Origin {
	
	CREATE, EDIT;
}
