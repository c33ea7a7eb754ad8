/*
 * Supports a two-step file upload for extended streams. PreCheckIn returns a check-in ticket for
 * the plmx store, together with the session cookies, the host and a fresh correlation ID. CheckIn
 * then takes the upload receipt, file name, target physical id and correlation ID, and records the
 * file as an extended stream of that object. PreCheckIn opens no transaction, while CheckIn starts
 * one when none is active and commits or aborts it.
 */
package com.lanvebex.experience.rest;

import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.itf.IStreamCheckinInformations;
import com.lanvebex.platform.model.itf.IStreamPreCheckin;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.platform.model.services.StreamCommonCheckinProvider;
import com.lanvebex.platform.model.services.StreamManagementProvider;
import com.lanvebex.platform.restServices.RestService;
import com.matrixone.json.JSONObject;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;

import java.util.Arrays;
import java.util.UUID;

import matrix.db.TicketWrapper;

@Path("streams")
public class CAT3DExpStreamsRestServices extends RestService {

    /**
     * nbfiles defaults to 1 and is passed as the number of streams to create; a non-numeric value
     * fails parseInt and returns 500.
     */
    @Path("/precheckin")
    @GET
    @Produces({"application/json", "application/ds-json"})
    public Response PreCheckIn(
            @Context HttpServletRequest request,
            @Context HttpServletResponse response,
            @DefaultValue("1") @QueryParam("nbfiles") String nbFiles) {

        Response result = null;

        //explicitly disable cache
        disableResponseCache(response);

        matrix.db.Context context = null;

        try {
            // Authentication failures are answered with 403, kept apart from the 500 used for
            // later failures.
            context = authenticate(request);
        } catch (Exception ex) {
            //all exceptions are grouped in a 403
            return Response.status(Status.FORBIDDEN).build();
        }

        try {
            int nbStreamsToCreate = Integer.parseInt(nbFiles);
            IStreamPreCheckin preCheckinStream = StreamManagementProvider.getPrecheckinServices();
            //for storing files on a given store ("plmx")
            TicketWrapper ticketWithExpiration = preCheckinStream.getCheckInTicket(context, preCheckinStream.getStore(context, "plmx"), nbStreamsToCreate);

            JSONObject jsonBuilder = new JSONObject();
            jsonBuilder.put("actionUrl", ticketWithExpiration.getActionURL());
            jsonBuilder.put("ticket", ticketWithExpiration.getExportString());
            jsonBuilder.put("cookies", context.getSession().getCookieString());
            jsonBuilder.put("mcsURL", context.getSession().getHost());
            
            // The correlation ID is generated per call and only returned; CheckIn requires a
            // non-empty correlationID field in its body.
            String correlationID = UUID.randomUUID().toString();
            jsonBuilder.put("correlationID", correlationID);

            result = Response.ok(jsonBuilder.toString(),MediaType.APPLICATION_JSON).build();

        } catch (Exception e) {
            result = Response.status(Status.INTERNAL_SERVER_ERROR).build();
        }

        return result;
    }

    /**
     * Expects a JSON body with string fields receipt, filename, physicalID, correlationID and
     * largefile. A missing field makes getString throw, which aborts and returns 500, and an empty
     * field returns 500 directly. largefile is true only for the text true in any letter case.
     */
    @Path("/checkin")
    @POST
    @Consumes({MediaType.APPLICATION_JSON, "application/ds-json"})
    @Produces({MediaType.APPLICATION_JSON})
    public Response CheckIn(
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
           JSONObject jsonObjectBody = null;
            if (true != body.isEmpty()) {
                jsonObjectBody = new JSONObject(body);
            }

            // An empty body returns 500 here, and the finally block still commits the transaction
            // opened above.
            if (null == jsonObjectBody) {
                return Response.status(Status.INTERNAL_SERVER_ERROR).build();
            }
            final String receipt = jsonObjectBody.getString("receipt");
            String filename = jsonObjectBody.getString("filename");
            final String physicalID = jsonObjectBody.getString("physicalID");
            final String correlationID = jsonObjectBody.getString("correlationID");
            boolean largeFile = Boolean.parseBoolean(jsonObjectBody.getString("largefile"));
            if ((0 == receipt.length()) || (0 == filename.length()) || (0 == physicalID.length()) || (0 == correlationID.length())) {
                return Response.status(Status.INTERNAL_SERVER_ERROR).build();
            }
            // The physical id is turned into an identifier of kind businessobject, then into the
            // navigation object that the check-in information is built for.
            INavBusObject busObj = NavigationServicesProvider.getNavBusProvider().createNavBusObject(context, IdentificationServicesProvider.getOxidService().getOxidFromIdAndKind(context, physicalID, BaseKind.businessobject));
            String fileNameAndExt[] = new String[2];
            // The split is at the last dot: report.tar.gz gives report.tar and gz, README gives
            // README and an empty extension, and .env gives an empty name and env.
            int posExtension = filename.lastIndexOf(".");
            fileNameAndExt[0] = posExtension < 0 ? filename : filename.substring(0, posExtension);
            fileNameAndExt[1] = posExtension < 0 ? "" : filename.substring(posExtension + 1);
            // A random whole number from 0 to 999999, as decimal text, is passed as the uuid
            // argument.
            String uuid = Integer.toString((int) (Math.random() * 1000000));
            IStreamCheckinInformations checkinInfos = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder().buildExtendedStreamCheckinInfo(busObj, filename, correlationID, fileNameAndExt[0], fileNameAndExt[1], uuid, largeFile);
            StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(context, Arrays.asList(checkinInfos), receipt);
            
            //Job successfully finished here so returning success
           return Response.status(Status.OK).build();
        } catch (Exception ex) {
            if (needSessionCommit) {
                needSessionCommit = false;
                context.abort();
            }
            return Response.status(Status.INTERNAL_SERVER_ERROR).build();
        } finally {
            // A commit failure here returns 500, which replaces the 200 from the try block.
            if (needSessionCommit){
                try {
                    context.commit();
                } catch (Exception ex1) {
                            return Response.status(Status.INTERNAL_SERVER_ERROR).build();
                }
            }
        }
    }
    
    
    protected void disableResponseCache(HttpServletResponse response) {
        response.setHeader("Cache-Control", "no-cache, no-store");
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
    }
}
