/*
 * Exposes REST endpoints under "stories" for business objects of type Stu3DExperience and for the
 * non-CATIA streams attached to them. Each handler authenticates the request into a
 * matrix.db.Context and starts a transaction only when none is active. Except for the two stream
 * readers, each handler records in needSessionCommit that it started the transaction, so it ends
 * only a transaction of its own. Object reads and writes go through Query and mxBus, and stream
 * operations go through the non-CATIA stream descriptor service. Results are wrapped as JSON under
 * a "results" key, and caught exceptions become 500 responses with no body.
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

@Path("stories")
public class CAT3DExpStoriesRestServices extends RestService {
    
    /**
     * Returns every Stu3DExperience that matches the optional where expression, each as a JSON
     * object holding physicalid, V_Name and any extra selectables requested. Empty select entries
     * and repeats of the two default selectables are skipped, so select=physicalid&select=owner
     * yields the selectable list physicalid, attribute[V_Name], owner.
     */
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    public Response listStories(
            @Context HttpServletRequest request,
            @QueryParam("where") @DefaultValue("") String where,
            @QueryParam("select") @DefaultValue("") List<String> select) throws Exception {


        JsonBuilderFactory factory = Json.createBuilderFactory(null);
        JsonObjectBuilder obj = factory.createObjectBuilder();
        boolean needSessionCommit = false;
        QueryIterator boIterator = null;
        Query query = null;
        matrix.db.Context context = null;
        try {
            context = authenticate(request);
            // A transaction is opened only when the caller has none, and needSessionCommit records
            // this so the finally block commits only what this method started.
            if (context.isTransactionActive() == false) {
                //want to create a transaction before doing anything else than connect
                context.start(false);
                needSessionCommit = true;
            }
            query = new Query();
            query.setBusinessObjectType("Stu3DExperience");
            int selectSize = 2;
            StringList slSelect = new StringList(selectSize);
            slSelect.add("physicalid");
            slSelect.add("attribute[V_Name]");
            if (!select.isEmpty()) {
                for (int i = 0; i < select.size(); i++) {
                    String selectString = select.get(i);
                    if (0 != selectString.length()) {
                        if ((false == selectString.equals("physicalid")) && (false == selectString.equals("attribute[V_Name]")))
                            slSelect.add(selectString);
                    }
                }
            }
            // A null or empty where leaves the query unfiltered, so every object of the type is
            // returned.
            if ((null != where) && (0 != where.length())) {
                query.setWhereExpression(where);
        }

            boIterator = query.getIterator(context, slSelect, (short) 0, new StringList(), false);

            JsonArrayBuilder storieslist = factory.createArrayBuilder();

            while ((null != boIterator) && (boIterator.hasNext())) {

                BusinessObjectWithSelect boWithSelect = boIterator.next();
                // Null rows are skipped rather than emitted as empty objects.
                if (null == boWithSelect) {
                    continue;
                }

                JsonObjectBuilder story = factory.createObjectBuilder();
                Vector selectKeys = boWithSelect.getSelectKeys();
                for (int ii = 0; ii < selectKeys.size(); ii++) {
                    String selectKey = (String) selectKeys.elementAt(ii);
                    StringList values = boWithSelect.getSelectDataList(selectKey);
                    // Selectables with no value are left out of the story object instead of being
                    // written as null.
                    if (null != values && false == values.isEmpty()) {
                        int size = values.size();
                        String attrName = selectKey;
                        // Only the V_Name selectable is renamed to its bare attribute name; every
                        // other key, including physicalid and user-supplied ones, is used as the
                        // JSON property name exactly as given.
                        if (true == attrName.equals("attribute[V_Name]"))
                            attrName = "V_Name";
                        // One value becomes a JSON string and several become a JSON array, so the
                        // same key can change shape between stories; e.g. values "a" and "b" give
                        // ["a","b"].
                        if (1 == size) {
                            story.add(attrName, values.get(0));
                        } else {
                            JsonArrayBuilder array = factory.createArrayBuilder();
                            for (int j = 0; j < size; j++) {
                                array.add(values.get(j));
                            }
                            story.add(attrName, array);
                        }
                    }
                }
                storieslist.add(story);
            }
            obj.add("results", storieslist);
        } catch (Exception ex) {
            // The finally block still runs after this return, so the iterator and query are closed
            // and the transaction committed on the failure path too.
            return Response.serverError().build();
        } finally {
            // The iterator is closed before the query it came from, and the nested finally lets
            // the commit run even if either close throws.
            try {
                if (null != boIterator) {
                    boIterator.close();
                }
                if (null != query) {
                    query.close(context);
                }
            } finally {
                if (needSessionCommit) {
                    context.commit();
                }
            }
        }

    return Response.ok(obj.build().toString()).build();
    }

    /**
     * Creates a Stu3DExperience with revision A.1 in vault vplm, using the policy the dictionary
     * computes for the type, and names it from the type and the current time in milliseconds, so a
     * clock value of 123 gives Stu3DExperience-123. Each key k of the flat JSON body is written as
     * attribute PLMEntity.k and echoed back, so {"V_Name":"Demo"} sets PLMEntity.V_Name to Demo
     * and returns {"results":{"physicalid":..., "V_Name":"Demo"}}.
     */
    @POST
    @Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
    @Produces({ MediaType.APPLICATION_JSON })
    public Response createStory(
            @Context HttpServletRequest request,
            String body) throws Exception {

        boolean needSessionCommit = false;
        matrix.db.Context context = null;
        try {
            context = authenticate(request);
            if (context.isTransactionActive() == false) {
                context.start(true);
                needSessionCommit = true;
    }

            //create business object
            IPLMDictionaryCoreItf itf = new IPLMDictionaryCoreFactory().getDictionary();
            String storyType = "Stu3DExperience";
            String storyPolicy = itf.computeNewPolicyToUse2(context, itf.getClass(context, storyType), null);
            String storyName = storyType + "-" + System.currentTimeMillis();
            String storyRevision = "A.1";
            String storyVault = "vplm";
            BusinessObject boStory = mxBus.create(context, storyType, storyName, storyRevision, storyPolicy, storyVault);
            //retrieve physical id
            StringList slSelectPhysicalId = new StringList(1);
            slSelectPhysicalId.add("physicalid");
            // The physical id is read back right after creation because the attribute setters
            // below address the object by it.
            String physicalId = boStory.select(context, slSelectPhysicalId).getSelectData("physicalid");
            
            //set fields if any
            JSONObject json = null;
            int nbFields = 0;
            // An empty body skips JSON parsing and gives the story its generated name as V_Name.
            if (true != body.isEmpty()) {
                json = new JSONObject(body);
                nbFields = json.length();
                if (0 != nbFields) {
                    for (Iterator it = json.keys(); it.hasNext();) {
                        String key = (String) it.next();
                        // Every body value must be a JSON string; any other type fails the cast,
                        // which aborts the transaction and returns 500.
                        String value = (String) json.get(key);
                        mxBus.setAttributeValue(context, physicalId, "PLMEntity." + key, value);
                    }

                }
            } else {
                mxBus.setAttributeValue(context, physicalId, "PLMEntity.V_Name", storyName);
            }

            //set response
            JsonObjectBuilder info = Json.createObjectBuilder();
            info.add("physicalid", physicalId);
            // nbFields stays 0 both for an empty body and for a body of {}, so both cases reach
            // the else branch, which sets V_Name to the generated name and reports it.
            if (0 != nbFields) {
                for (Iterator it = json.keys(); it.hasNext();) {
                    String key = (String) it.next();
                    String value = (String) json.get(key);
                    info.add(key, value);
                }
            } else {
                mxBus.setAttributeValue(context, physicalId, "PLMEntity.V_Name", storyName);
                info.add("V_Name", storyName);
            }
            JsonObjectBuilder obj = Json.createObjectBuilder();
            obj.add("results", info);
            return Response.ok(obj.build().toString()).build();
        } catch (Exception ex) {
            // Clearing the flag before aborting keeps the finally block from committing a
            // transaction that was already aborted.
            if (needSessionCommit) {
                needSessionCommit = false;
                context.abort();
            }
            return Response.status(Status.INTERNAL_SERVER_ERROR).build();
        } finally {
            if (needSessionCommit) {
                context.commit();
            }
        }
    }
 
    
    /**
     * Deletes the business object whose physical id is the path segment, inside a transaction
     * started here when none is active. A commit failure in the finally block returns 500, which
     * replaces the 200 already being returned by the try block.
     */
    @Path("{physicalid}")
    @DELETE
    @Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
    @Produces({ MediaType.APPLICATION_JSON })   
    public Response deleteStory(
            @Context HttpServletRequest request,
            @PathParam("physicalid") String physicalidStr) throws Exception {
        boolean needSessionCommit = false;
        matrix.db.Context context = null;
        try {
            context = authenticate(request);
            if (context.isTransactionActive() == false) {
                context.start(true);
                needSessionCommit = true;
            }

            mxBus.delete(context, physicalidStr);
            return Response.status(Status.OK).build();
        } catch (Exception ex) {
            if (needSessionCommit) {
                needSessionCommit = false;
                context.abort();
            }
            return Response.status(Status.INTERNAL_SERVER_ERROR).build();
        } finally {
            if (needSessionCommit) {
                try {
                    context.commit();
                } catch (Exception e) {
                    return Response.status(Status.INTERNAL_SERVER_ERROR).build();
                }
            }
        }
    }
    
    /**
     * Lists the extended streams of one object. The descriptor service gets a one-element id list,
     * and the first inner list of its result holds that object's stream names. Each name becomes
     * an entry with the same physicalid and a fixed persistency type, so names x and y give two
     * entries with persistencyname x and y.
     */
    @Path("{physicalid}/streams")
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    public Response listStoryStreams(
            @Context HttpServletRequest request,
            @PathParam("physicalid") String physicalidStr) throws Exception {

        JsonBuilderFactory factory = Json.createBuilderFactory(null);
        JsonObjectBuilder obj = factory.createObjectBuilder();
  
        matrix.db.Context context = null;
        try {
            context = authenticate(request);
            if (context.isTransactionActive() == false) {
                //want to create a transaction before doing anything else than connect
                context.start(false);
            }
            List<List<String>> result = StreamManagementProvider.getNonCatiaStreamDescriptorServices().listExtendedStreams(context, Arrays.asList(physicalidStr));
            //all streams are reported with a fixed persistency type
            String streamType = "noncatiadocument";

            JsonArrayBuilder streams = factory.createArrayBuilder();
            // An empty outer result list makes get(0) throw, which is reported as 500.
            for (int i = 0; i < result.get(0).size(); i++) {         
                String name = result.get(0).get(i);
                JsonObjectBuilder stream = factory.createObjectBuilder();
                stream.add("physicalid", physicalidStr);
                stream.add("persistencyname", name );
                stream.add("persistencytype",streamType);
                streams.add(stream);            
        }
            obj.add("results", streams);

        } catch (Exception ex) {
            return Response.serverError().build();
        }

        return Response.ok(obj.build().toString()).build();
    }
   
    
    
    /**
     * Returns a checkout ticket for one named stream: the FCS URL, the ticket and a file name,
     * wrapped in a results array with one entry.
     */
    @Path("{physicalid}/streams/{streamname}")
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    public Response getStoryStream(
            @Context HttpServletRequest request,
            @PathParam("physicalid") String physicalidStr,
            @PathParam("streamname") String streamnameStr) throws Exception {

        JsonBuilderFactory factory = Json.createBuilderFactory(null);
        JsonObjectBuilder obj = factory.createObjectBuilder();
  
        matrix.db.Context context = null;
        try {
            context = authenticate(request);
            if (context.isTransactionActive() == false) {
                //want to create a transaction before doing anything else than connect
                context.start(false);
            }
            StreamCheckoutTicketData checkoutTicketData = StreamManagementProvider.getNonCatiaStreamDescriptorServices().getCheckoutTicketForExtendedStreams(context, Arrays.asList(physicalidStr), Arrays.asList(streamnameStr));

            JsonArrayBuilder streams = factory.createArrayBuilder();

            JsonObjectBuilder stream = factory.createObjectBuilder();
            stream.add("fcsurl", checkoutTicketData.getFcsUrl());
            stream.add("ticket", checkoutTicketData.getTicket());
            // Only the first projection file name is used; an empty list throws here and yields
            // 500.
            stream.add("filename", checkoutTicketData.getProjectionFilenames().get(0));
            streams.add(stream);

            obj.add("results", streams);

        } catch (Exception ex) {
            return Response.serverError().build();
        }

        return Response.ok(obj.build().toString()).build();
    }
    
    
    /**
     * Deletes one named extended stream of an object, with the same transaction handling as
     * deleteStory, so a failed commit turns the 200 into 500.
     */
    @Path("{physicalid}/streams/{streamname}")
    @DELETE
    @Produces({ MediaType.APPLICATION_JSON })
    public Response deleteStoryStream(
            @Context HttpServletRequest request,
            @PathParam("physicalid") String physicalidStr,
            @PathParam("streamname") String streamnameStr) throws Exception {

        
        JsonBuilderFactory factory = Json.createBuilderFactory(null);
        JsonObjectBuilder obj = factory.createObjectBuilder();
        boolean needSessionCommit = false; 
        matrix.db.Context context = null;
        try {
            context = authenticate(request);
            if (context.isTransactionActive() == false) {
                context.start(true);
                needSessionCommit = true;
            }
            StreamManagementProvider.getNonCatiaStreamDescriptorServices().deleteExtendedStream(context, Arrays.asList(physicalidStr),Arrays.asList(streamnameStr));
        } catch (Exception ex) {
            if (needSessionCommit) {
                needSessionCommit = false;
                context.abort();
            }
            return Response.serverError().build();
        }  finally {
            if (needSessionCommit) {
                try {
                    context.commit();
                } catch (Exception e) {
                    return Response.status(Status.INTERNAL_SERVER_ERROR).build();
                }
            }
        }

        return Response.status(Status.OK).build();
    }

}
