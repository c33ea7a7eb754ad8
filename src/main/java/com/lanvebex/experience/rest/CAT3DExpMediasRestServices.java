/*
 * Exposes media objects as REST resources under "medias". Media objects can be listed through a
 * database query, created with a generated name and attributes taken from a JSON body, and deleted
 * by physicalid. Their extended streams can be listed, checked out through a ticket, or deleted,
 * using the non-CATIA stream descriptor services of StreamManagementProvider. Each endpoint
 * authenticates the request into a matrix.db.Context and starts a transaction if none is active.
 * Most endpoints track whether they opened that transaction, so they commit or abort only their
 * own. Successful JSON payloads sit under "results", and any caught exception becomes an empty 500
 * response.
 */
package com.lanvebex.experience.rest;

import com.lanvebex.iPLMDictionaryCoreItf.IPLMDictionaryCoreFactory;
import com.lanvebex.iPLMDictionaryCoreItf.IPLMDictionaryCoreItf;
import com.lanvebex.platform.model.StreamCheckoutTicketData;
import com.lanvebex.platform.model.services.StreamManagementProvider;
import com.lanvebex.platform.restServices.RestService;
import com.matrixone.apps.domain.util.mxBus;
import com.matrixone.json.JSONObject;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.StringList;

/**
 * <br/>Modeler Endpoint
 * <br/>/resources/experience/medias
 */
@Path("medias")
public class CAT3DExpMediasRestServices extends RestService {

	
	
	/**
	 * GET /resources/experience/medias
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response listMedias(
			@Context HttpServletRequest request,
			@QueryParam("type") @DefaultValue("Media3DExperience") String type,
			@QueryParam("where") @DefaultValue("") String where,
			@QueryParam("select") @DefaultValue("") List<String> select
			
	) throws Exception {
		JsonBuilderFactory factory = Json.createBuilderFactory(null);
		JsonObjectBuilder jsonObjectBuilder = factory.createObjectBuilder();

		QueryIterator queryIt = null;
		Query bobjQuery = null;
		matrix.db.Context ctx = null;
		// True only when this method opened the transaction, so the finally block commits that one
		// and leaves an already active caller transaction alone.
		boolean doExternalTransactionManagement	= false;

		try {
			ctx = this.authenticate(request);
			if (!ctx.isTransactionActive()) {
				// Read endpoints pass false here, while the create and delete endpoints pass true.
				ctx.start(false);
				doExternalTransactionManagement = true;
			}
			
//		querying medias objects
			bobjQuery = new Query();
			// Without a "type" query parameter, only Media3DExperience objects are queried.
			bobjQuery.setBusinessObjectType(type);

			//			list of columns to set
			StringList listSelect = new StringList();
			// physicalid and V_Name are always selected first, and the loop below skips them and
			// empty entries, so no column is requested twice.
			listSelect.add(CAT3DExpConstants.k3DExperience_PHYSICALID);
			listSelect.add(CAT3DExpConstants.kV_Name);
			
			// Because of @DefaultValue(""), an absent "select" arrives as a one-element list [""],
			// which the empty-length check discards. For example, select=name&select=physicalid
			// yields [physicalid, attribute[V_Name], name].
			if(false == select.isEmpty()) {
				for (int i = 0; i < select.size(); i++) {
					String attr = select.get(i);
					if(attr.length() ==0 || attr.equals(CAT3DExpConstants.k3DExperience_PHYSICALID) || attr.equals(CAT3DExpConstants.kV_Name))
						continue;
					listSelect.add(attr);
				}
			}
			// An empty or absent where clause leaves the query unfiltered, returning every object
			// of the type.
			if (where != null && 0 != where.length()) {
				bobjQuery.setWhereExpression(where);
			}
			queryIt = bobjQuery.getIterator(ctx, listSelect, (short) 0, new StringList(), false);
			
//			creating JSON object
			JsonArrayBuilder ja = factory.createArrayBuilder();
			while (queryIt != null && queryIt.hasNext()) {
				BusinessObjectWithSelect bobj = queryIt.next();
				// Null rows are skipped rather than emitted as empty objects.
				if(null == bobj) {
					continue;
				}

				JsonObjectBuilder jo = factory.createObjectBuilder();
								
				// Keys are the select expressions as returned for this row, so user-supplied
				// selects appear verbatim as JSON keys.
				Vector listKeys = bobj.getSelectKeys( );
				
				for (int i = 0; i < listKeys.size(); i++) {
					String key = (String) listKeys.elementAt(i);
					StringList valuesList = bobj.getSelectDataList(key);
					// Selects with no values are left out of the object instead of being written
					// as null.
					if(null != valuesList && !valuesList.isEmpty()) {
						int valuesCount = valuesList.size();
						String finalKey = key;
						
						if(true == key.equals(CAT3DExpConstants.kV_Name)) {
							// attribute[V_Name] is shortened to V_Name, the same key createMedia
							// returns.
							finalKey = CAT3DExpConstants.kV_Name.replace("attribute[", "").replace("]", "");
						}
						// One value is written as a scalar and several as an array, e.g. values a
						// and b give "key":["a","b"], so clients must handle both shapes.
						if(1 == valuesCount) {
							jo.add(finalKey, valuesList.get(0));
						}
						else {
							JsonArrayBuilder valuesJA	= factory.createArrayBuilder();
							for (int j = 0; j < valuesCount; j++) {
								valuesJA.add(valuesList.get(j));
							}
							jo.add(finalKey, valuesJA);
						}
					}
				}
				
				ja.add(jo);
			}
			jsonObjectBuilder.add("results", ja);

		} catch (Exception e) {
			// The finally block still runs after this return, closing the iterator and query and
			// committing.
			return Response.serverError().build();
		}finally {
			// The iterator is closed before the query that produced it, and the transaction is
			// committed only after both are released.
			if (queryIt != null) queryIt.close();
			if (bobjQuery != null) bobjQuery.close(ctx);
			if (doExternalTransactionManagement) ctx.commit();

		}

		return Response.ok(
				jsonObjectBuilder.build().toString()
		).build();
	}

	/**
	 * POST /resources/experience/medias
	 */
	@POST
	@Consumes({MediaType.APPLICATION_JSON, "application/ds-json"})
	@Produces(MediaType.APPLICATION_JSON)
	public Response createMedia(
			@Context HttpServletRequest request,
			String body
			
			) throws Exception {
		boolean doExternalTransactionManagement	= false;
		matrix.db.Context ctx	= null;
		JsonObjectBuilder	result	= Json.createObjectBuilder();
		try {
			ctx = this.authenticate(request);
			if (!ctx.isTransactionActive()) {
				// Opened with true, unlike the read endpoints, because this method creates an
				// object and sets attributes.
				ctx.start(true);
				doExternalTransactionManagement = true;
			}
						
			String type						= "Media3DExperience";
			JSONObject	jsonBody			= null;
			int	jsonBodyLength				= 0;
			
			// An empty body creates a media of the default type with no caller attributes.
			if(true != body.isEmpty()) {
				jsonBody = new JSONObject(body);
				jsonBodyLength	= jsonBody.length();
				if(0 != jsonBodyLength) {
					if(true == jsonBody.contains("mediaType"))
					{
						type	= jsonBody.getString("mediaType");
						// After this, jsonBodyLength counts only attribute keys. For example,
						// {"mediaType":"X"} gives 0 and takes the default V_Name branch below.
						jsonBodyLength--; // the type key is no attribute
					}
				}
			}
			
			IPLMDictionaryCoreItf		dicCoreItf	= (new IPLMDictionaryCoreFactory()).getDictionary();

			// The policy is computed from the Media3DExperience class even when the body asks for
			// another type.
			String	dicPolicy	= dicCoreItf.computeNewPolicyToUse2(ctx, dicCoreItf.getClass(ctx, "Media3DExperience"), null);


			// The name is the type followed by "-" and the current epoch milliseconds.
			String name = type+ "-"+System.currentTimeMillis();
			  	String revision = "A.1";
			  	String vault = "vplm";
			  	
			  	BusinessObject mediaBusObj	= mxBus.create(ctx,type,name, revision,dicPolicy,vault);
			  	StringList selects	= new StringList(1);
			  	selects.add(CAT3DExpConstants.k3DExperience_PHYSICALID);
			
			  	// The physicalid is read back after creation because attribute updates and the
			  	// response both address the object by it.
			  	String physicalid= mediaBusObj.select(ctx, selects).getSelectData(CAT3DExpConstants.k3DExperience_PHYSICALID);
							
			// Each remaining key is written as the attribute PLMEntity.<key>. Values are cast to
			// String, so a number or nested object in the body throws, aborts the transaction and
			// returns 500.
			if(0 != jsonBodyLength) {
				for (Iterator iterator = jsonBody.keys(); iterator.hasNext();) {
					String key = (String) iterator.next();
					if(false == key.equals("mediaType") ) { // skip the type key
							String v	= (String) jsonBody.get(key);
							String attrKey	= "PLMEntity." +key;
					        mxBus.setAttributeValue(ctx, physicalid, attrKey, v);							        
					}
				}
				
			}else
			{
				// Without caller attributes, V_Name defaults to the generated name.
				mxBus.setAttributeValue(ctx, physicalid, "PLMEntity.V_Name", name);
			}
			
			JsonObjectBuilder	info	= Json.createObjectBuilder();
			info.add(CAT3DExpConstants.k3DExperience_PHYSICALID, physicalid);
			String				attrKey			= null;
			
			// Echoes the supplied attributes, without mediaType, next to the physicalid in the
			// response.
			if(0 != jsonBodyLength && null != jsonBody) {
				for (Iterator iterator = jsonBody.keys(); iterator.hasNext();) {
					attrKey = (String) iterator.next();
					if(false == attrKey.equals("mediaType") ) { // skip the type key
						String v	= (String) jsonBody.get(attrKey);
						info.add(attrKey, v);
					}
				}
			}else{
				mxBus.setAttributeValue(ctx, physicalid, "PLMEntity.V_Name", name);

				// The key is written as V_Name, matching listMedias output.
				info.add(CAT3DExpConstants.kV_Name.replace("attribute[", "").replace("]", ""), name);
			}
			result.add("results", info);			
		}catch(Exception e) {
			if(doExternalTransactionManagement) {
				// Cleared so the finally block does not try to commit the aborted transaction.
				doExternalTransactionManagement = false;
				ctx.abort();
			}
			return Response.status(Status.INTERNAL_SERVER_ERROR).build();
			
		}finally {
			if(doExternalTransactionManagement)
			{
				try {
					// A commit failure returns 500 from the finally block, replacing the success
					// response built after it.
					ctx.commit();
				} catch (Exception e) {
					return Response.status(Status.INTERNAL_SERVER_ERROR).build();
				}
			}
		}
		return Response.ok(
				result.build().toString()
		).build();
	}



	/**
	 * DELETE /resources/experience/medias/{physicalid}
	 */
	@Path("{physicalid}")
	@DELETE
	@Consumes({MediaType.APPLICATION_JSON, "application/ds-json"})
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteMedia(
			@Context HttpServletRequest request,
			@PathParam("physicalid") String physicalid
		
			
			) throws Exception {
		boolean doExternalTransactionManagement	= false;
		matrix.db.Context ctx	= null;

		try {
			ctx = this.authenticate(request);
			if (!ctx.isTransactionActive()) {
				ctx.start(true);
				doExternalTransactionManagement = true;
			}
			// Deletes by physicalid, the same id listMedias and createMedia return.
			mxBus.delete(ctx, physicalid);
		}catch(Exception e) {		
			if(doExternalTransactionManagement) {
				doExternalTransactionManagement = false;
				ctx.abort();
			}
			return Response.status(Status.INTERNAL_SERVER_ERROR).build();
		}finally {
			if(doExternalTransactionManagement)
			{
				try {
					ctx.commit();
				} catch (Exception e) {
					return Response.status(Status.INTERNAL_SERVER_ERROR).build();
				}
			}
		}
		// Success carries no JSON body.
		return Response.status(Status.OK).build();
	}


	/**
	 * GET /resources/experience/medias/{physicalid}/streams
	 */
	@Path("{physicalid}/streams")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response listMediaStreams(
			@Context HttpServletRequest request,
			@PathParam("physicalid")
			String physicalid
			) throws Exception {
		JsonBuilderFactory factory = Json.createBuilderFactory(null);
		JsonObjectBuilder jsonObjectBuilder	= factory.createObjectBuilder();
		List<List<String>> fileNameLists	= null;
		try
		{
			// Query/listing Available Stream File Extensions
			matrix.db.Context ctx = this.authenticate(request);
			if (!ctx.isTransactionActive()) {
				// No flag is kept here, so this method never commits or aborts the transaction it
				// starts.
				ctx.start(false);
			}
			
			// The service takes a list of ids, and only one is passed, so index 0 of the result
			// holds the file names for this physicalid.
			fileNameLists	= StreamManagementProvider.getNonCatiaStreamDescriptorServices().listExtendedStreams(ctx, Arrays.asList(physicalid));

			// Every entry is labelled with the same fixed persistency type.
			String persistencyTypeStr	=  "noncatiadocument";
			JsonArrayBuilder streamsJsonArrayBuilder	= factory.createArrayBuilder();
			
			for (int i = 0; i < fileNameLists.get(0).size(); i++) {
				String fileName	= fileNameLists.get(0).get(i); 
				JsonObjectBuilder	streamJsonObjectBuilder	= factory.createObjectBuilder();
				streamJsonObjectBuilder.add(CAT3DExpConstants.k3DExperience_PHYSICALID, physicalid);
				streamJsonObjectBuilder.add("persistencyname", fileName);
				streamJsonObjectBuilder.add("persistencytype",	persistencyTypeStr );
				streamsJsonArrayBuilder.add(streamJsonObjectBuilder);
			}

			
			jsonObjectBuilder.add("results", streamsJsonArrayBuilder);
		}catch (Exception e) {
			// Covers authentication failures, service errors and an empty outer result list
			// (get(0)) alike.
			return Response.serverError().build();
		}		
		return Response.ok(
				jsonObjectBuilder.build().toString()
		).build();
	}

	

	/**
	 * GET /resources/experience/medias/{physicalid}/streams/{streamname}
	 */
	@Path("{physicalid}/streams/{streamname}")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getMediaStream(
			@Context HttpServletRequest request,
			@PathParam("physicalid")
			String physicalid, 
			@PathParam("streamname") String streamname	
			) throws Exception {
		JsonBuilderFactory factory = Json.createBuilderFactory(null);
		JsonObjectBuilder jsonObjectBuilder	= factory.createObjectBuilder();
		
		StreamCheckoutTicketData	checkoutTicketData	= null;
		matrix.db.Context ctx = null;
		try {
			
			ctx = this.authenticate(request);
			if (!ctx.isTransactionActive()) {
				ctx.start(false);
			}
			// Returns checkout data for this single object and stream name: a file server URL and
			// a ticket the client uses to fetch the file.
			checkoutTicketData	= StreamManagementProvider.getNonCatiaStreamDescriptorServices().getCheckoutTicketForExtendedStreams(ctx, Arrays.asList(physicalid), Arrays.asList(streamname));
			JsonArrayBuilder streamsJsonArrayBuilder	= factory.createArrayBuilder();
			JsonObjectBuilder		streamJsonObjectBuilder	= factory.createObjectBuilder();
			streamJsonObjectBuilder.add("fcsurl",		checkoutTicketData.getFcsUrl());
			streamJsonObjectBuilder.add("ticket",		checkoutTicketData.getTicket());
			// Only the first projection filename is returned, matching the single stream
			// requested.
			streamJsonObjectBuilder.add("filename",		checkoutTicketData.getProjectionFilenames().get(0));
			streamsJsonArrayBuilder.add(streamJsonObjectBuilder);
			
			jsonObjectBuilder.add("results", streamsJsonArrayBuilder);
		}catch (Exception e) {
			return Response.serverError().build();
		}		
		return Response.ok(
				jsonObjectBuilder.build().toString()
		).build();
	}

	/**
	 * DELETE 	/resources/experience/medias/{physicalid}/streams/{streamname}
	 */
	@Path("{physicalid}/streams/{streamname}")
	@DELETE
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteMediaStream(
			@Context HttpServletRequest request,
			@PathParam("physicalid")
			String physicalid, 
			@PathParam("streamname") String streamname
			
			
			) throws Exception {
		JsonObjectBuilder result = Json.createBuilderFactory(null).createObjectBuilder();

		boolean doExternalTransactionManagement	= false;
		matrix.db.Context ctx	= null;
		try {
			ctx = this.authenticate(request);
			if (!ctx.isTransactionActive()) {
				ctx.start(true);
				doExternalTransactionManagement = true;
			}

			// Deletes one named extended stream of one object inside the write transaction opened
			// above.
			StreamManagementProvider.getNonCatiaStreamDescriptorServices().deleteExtendedStream(ctx, Arrays.asList(physicalid), Arrays.asList(streamname));
		}catch (Exception e) {
				if(doExternalTransactionManagement) {
					doExternalTransactionManagement = false;
					ctx.abort();
				}
				// Aborts first when this method owns the transaction, so a failed deletion is
				// rolled back before returning 500.
				return Response.serverError().build();
		}finally {
			if(doExternalTransactionManagement)
			{
				try {
					ctx.commit();
				} catch (Exception e) {
					return Response.status(Status.INTERNAL_SERVER_ERROR).build();
				}
			}
		}		
		// As with deleteMedia, success returns only a 200 status.
		return Response.status(Status.OK).build();
	}

}
