package com.lanvebex.experience.rest;

public class CAT3DExpConstants {
	/*
	 * Constant values
	 */
	
	/**
	 * Generic resource path
	 */
	public static final String kStream_PATH = "stream";
	
	/**
	 * 3DExperience physical id
	 */
	public static final String k3DExperience_PHYSICALID = "physicalid";
	
	/**
	 * 3DExperience Name
	 */
	public static final String k3DExperience_NAME = "name";
	
	/**
	 * Attributes StreamDescriptors
	 */
	public static final String kStreams	= "attribute[StreamDescriptors]";
	
	/**
	 * Extended "EXTENDED"
	 */
	public static final String  kExtended = "EXTENDED";
	
	/**
	 * Stream ID "SDv2"
	 */
	public static final String kStreamId = "SDv2";
	
	/**
	 * attribute[V_Name]
	 */
	public static final String kV_Name = "attribute[V_Name]";
	
	/**
	 * Id
	 */
	public static final String kID	= "id";
	/**
	 * Ids
	 */
	public static final String kIDs	= "ids";
	
	/**
	 * Info
	 */
	public static final String kInfo	= "info";
	/**
	 * infos
	 */
	public static final String kInfos	= "infos";
    
    
    
    public static final String REGEX_PHYSICALID_VALIDATION = "(([0-9])|([A-F])){32}";
	
}
