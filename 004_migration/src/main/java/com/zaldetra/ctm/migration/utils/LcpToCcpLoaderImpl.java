/*
 * Turns an agent's local connection profiles into centralized ones through HTTP calls to the API
 * URL given in args. uploadLpcToCcp picks the route: for AI it first runs the agent's cm_container
 * stop command and then uploads each requested AI type in turn, while any other type goes through
 * one upload. Each upload posts a convert request and polls its status for up to a minute. Unless
 * the name policy is SKIP, it then deletes the centralized profiles the server skipped as
 * duplicates and converts again. The ASK prompt may rewrite the policy in the shared args map. The
 * returned flag turns false once any upload fails to end ENDED_OK.
 */
package com.zaldetra.ctm.migration.utils;

import com.zaldetra.ctm.migration.data.ConvertLcpToCcpResults;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import static com.zaldetra.ctm.migration.utils.GeneralConstantsAndUtils.INPUT_AGENT;
import static com.zaldetra.ctm.migration.utils.GeneralConstantsAndUtils.PLUGIN_TYPE_AI;
import static com.zaldetra.ctm.migration.utils.GeneralConstantsAndUtils.SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_OVERWRITE;
import static com.zaldetra.ctm.migration.utils.GeneralConstantsAndUtils.SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_OVERWRITE_ALL;
import static com.zaldetra.ctm.migration.utils.GeneralConstantsAndUtils.SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_SKIP;
import static com.zaldetra.ctm.migration.utils.GeneralConstantsAndUtils.SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_SKIP_ALL;
import static com.zaldetra.ctm.migration.utils.GeneralConstantsAndUtils.sameConnProfNamePolicyValidValuesForInput;

@Service
public class LcpToCcpLoaderImpl implements LcpToCcpLoader {


    private final static Logger logger = LoggerFactory.getLogger(LcpToCcpLoaderImpl.class);
    /**
     * Reads answers for the ASK prompt; it is created with the bean and reused by every call.
     */
    private final Scanner scanner = new Scanner(System.in);



    @Override
    public boolean uploadLpcToCcp(Map<String, String> args, String pluginType, Set<String> applicationTypesToBeUploadWhichHasAIDefinitionOnTargetAgent) {

        // Either value is null when its flag was not given; both are used as they are in the
        // header and URL.
        String token = args.get(GeneralConstantsAndUtils.INPUT_TOKEN);
        String automationApiUrl = args.get(GeneralConstantsAndUtils.INPUT_URL);
        // Starts true and is only ever lowered, so an AI call with an empty set of types returns
        // true.
        boolean canZipFileBeDeleted = true;
        // One client serves every request of this call, including all AI types and their polls and
        // deletes.
        HttpClient httpClient = HttpClientBuilder.create().build();
        // Only the exact value AI takes this branch; any other value, ALL included, goes to the
        // File Transfer branch and is sent to the server unchanged.
        if(PLUGIN_TYPE_AI.equals(pluginType)){

            canZipFileBeDeleted = importAIProfiles(args, token, automationApiUrl, canZipFileBeDeleted, httpClient, applicationTypesToBeUploadWhichHasAIDefinitionOnTargetAgent);

            }else{
            System.out.println("Importing the File Transfer connection profiles.");
            ConvertLcpToCcpResults convertLcpToCcpResults;

            convertLcpToCcpResults = handleUploadingToCcp(args,pluginType,token,automationApiUrl,httpClient);

            // A null result means the POST did not return 200 or an exception was thrown during
            // the upload.
            if (convertLcpToCcpResults==null||!GeneralConstantsAndUtils.ENDED_OK.equals(convertLcpToCcpResults.getConvertStatus())){
                System.out.println("There is failure in importing File Transfer connection profiles. ");
                System.out.println(GeneralConstantsAndUtils.LOG_FILE_DETAILS);
                canZipFileBeDeleted = false;
            }else{
                System.out.println("All File Transfer connection profiles were successfully imported. ");
            }
        }

        return canZipFileBeDeleted;
    }

    private boolean importAIProfiles(Map<String, String> args, String token, String automationApiUrl, boolean canZipFileBeDeleted, HttpClient httpClient, Set<String> applicationTypesToBeUploadWhichHasAIDefinitionOnTargetAgent) {
        ConvertLcpToCcpResults convertLcpToCcpResults;
        String[] command;

        try {
            // exec starts the stop command and returns without waiting for it, and its exit status
            // is never read, so uploads may begin while it is still running. The command is passed
            // as an array, so the path is not split on spaces.
            if(System.getProperty("os.name").startsWith("Windows")){
                 command = new String[]{GeneralConstantsAndUtils.CM_HOME + File.separator+"AI" + File.separator + "exe" + File.separator + "cm_container.cmd","stop"};
                Runtime.getRuntime().exec(command);
            }else {
                Runtime.getRuntime().exec(new String[]{GeneralConstantsAndUtils.CM_HOME + File.separator +"AI"+File.separator+"exe" + File.separator +"cm_container","stop"});
            }
        } catch (IOException e) {
            // Failing to start the command is only logged; the uploads still run.
            logger.error(e.getMessage());
        }
        // Each type is uploaded on its own, so one failing type marks the result false but does
        // not stop the rest; the order follows the Set's iteration.
        for (String nextAITypeToUpload:applicationTypesToBeUploadWhichHasAIDefinitionOnTargetAgent) {
            logger.debug("AI type to handle: " + nextAITypeToUpload);
            System.out.println("Importing the Application Integrator connection profiles of type "+nextAITypeToUpload );


            // For a type named Foo Bar, the type sent is ApplicationIntegrator:Foo Bar; spaces are
            // encoded only later, when the delete URL is built.
            convertLcpToCcpResults = handleUploadingToCcp(args, GeneralConstantsAndUtils.AI_PREFIX+nextAITypeToUpload,token,automationApiUrl,httpClient);

            if (convertLcpToCcpResults==null||!GeneralConstantsAndUtils.ENDED_OK.equals(convertLcpToCcpResults.getConvertStatus())){
                System.out.println("There is failure in importing Application Integrator connection profiles of type "+nextAITypeToUpload );
                System.out.println(GeneralConstantsAndUtils.LOG_FILE_DETAILS) ;
                canZipFileBeDeleted = false;

            }else{
                System.out.println("Application Integrator connection profiles of type "+nextAITypeToUpload+" were successfully imported.");
            }
        }
        return canZipFileBeDeleted;
    }

    /**
     * Uploads once, then handles profiles the server skipped as already existing, unless the
     * policy is SKIP. Returns the re-upload's result when one was made, otherwise the first
     * upload's result, so callers judge success by the last upload.
     */
    private ConvertLcpToCcpResults handleUploadingToCcp(Map<String, String> args, String pluginType, String token, String automationApiUrl, HttpClient httpClient) {
        ConvertLcpToCcpResults lcpToCcpResult;
        lcpToCcpResult = uploadConnectionProfiles(token, httpClient, automationApiUrl, args, pluginType);
        // The equals check is case-sensitive, and a missing -cpnp gives null, so both of those
        // take the duplicate step; with null, the step below deletes every skipped profile without
        // asking.
        if(lcpToCcpResult!=null && !GeneralConstantsAndUtils.SAME_CONNECTION_PROFILE_NAME_POLICY_SKIP.equals(args.get(GeneralConstantsAndUtils.SAME_CONNECTION_PROFILE_NAME_POLICY))){

            lcpToCcpResult = uploadSkippedProfiles(token,httpClient,automationApiUrl,lcpToCcpResult,args, pluginType);
        }
        return lcpToCcpResult;
    }


    private ConvertLcpToCcpResults uploadConnectionProfiles(String token, HttpClient httpClient, String automationApiUrl, Map<String, String> args, String pluginType){
        ConvertLcpToCcpResults lcpToCcpResult= null;
        try {

            // The server and agent values from args are placed in the path as given, without URL
            // encoding.
            HttpPost httpPost = new HttpPost(automationApiUrl+"/deploy/internal/connectionprofile/local/convert/"+args.get(GeneralConstantsAndUtils.INPUT_CTM)+"/"+args.get(INPUT_AGENT)+"/");

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // The request body is a multipart form with one text part, type, holding the plug-in
            // type.
            builder.addPart("type", new StringBody(pluginType, ContentType.TEXT_PLAIN));
            HttpEntity multipartEntity = builder.build();

            httpPost.setEntity(multipartEntity);
            httpPost.setHeader("x-api-key",token);

            HttpResponse response = httpClient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            logger.debug("Response Code: "+statusCode); // 200 means success
            String responseBody = EntityUtils.toString(response.getEntity(),StandardCharsets.UTF_8);
            logger.debug("Response: "+ responseBody);

            // Any other status leaves the result null; the response body is only logged at debug
            // level.
            if (statusCode==200){
                lcpToCcpResult = new ObjectMapper().readValue(responseBody, ConvertLcpToCcpResults.class);

                logger.debug("poll-id: " + lcpToCcpResult.getPollId());
                logger.debug("Response: "+ responseBody);
                // The poll id from the first response is the only link between the convert request
                // and its status queries.
                String uriForPollId = automationApiUrl+"/deploy/internal/connectionprofile/local/status/convert/poll?pollId="+ lcpToCcpResult.getPollId();
                logger.debug("uriForPollId"+uriForPollId);
                HttpGet httpGetForResult = new HttpGet(uriForPollId);

                httpGetForResult.setHeader("x-api-key",token) ;
                HttpResponse responseForPollId = httpClient.execute(httpGetForResult);
                responseBody = EntityUtils.toString(responseForPollId.getEntity(),StandardCharsets.UTF_8);
                logger.debug("responseBody"+responseBody);
                // This first status read replaces the POST's result, so from here on the result
                // reflects the convert's progress.
                lcpToCcpResult = new ObjectMapper().readValue(responseBody, ConvertLcpToCcpResults.class);

                long currentTime= System.currentTimeMillis();
                // The deadline is sixty thousand milliseconds after the first status read; polling
                // that starts at time t stops at t + 60000.
                long timeout = currentTime + (1000 * 60 );

                // Poll until the conversion is no longer partial or one minute has passed
                while (GeneralConstantsAndUtils.DEPLOY_STATE_PARTIAL_RESULT.equals(lcpToCcpResult.getConvertStatus())  &&  System.currentTimeMillis() < timeout){
                    // Requests follow each other with no sleep between them, so the number of
                    // polls in the minute depends only on response time.
                    responseForPollId = httpClient.execute(httpGetForResult);

                    responseBody = EntityUtils.toString(responseForPollId.getEntity(),StandardCharsets.UTF_8);

                    lcpToCcpResult = new ObjectMapper().readValue(responseBody, ConvertLcpToCcpResults.class);
                }
                logger.debug("Response: "+ responseBody);

                // After the deadline the result still holds PARTIAL_RESULT, which callers count as
                // failure because it is not ENDED_OK.
                if (GeneralConstantsAndUtils.DEPLOY_STATE_PARTIAL_RESULT.equals(lcpToCcpResult.getConvertStatus())){
                    System.out.println("Uploading of local connection profiles for "+pluginType+" timeouted. Status of upload is unknown.");
                }
            }

        }
        catch ( Exception e) {
            // Any exception, JSON parsing included, is printed, and the last value assigned is
            // returned: null if the exception came before the first parse, otherwise the most
            // recent status read.
            e.printStackTrace();
        }
        return lcpToCcpResult;
    }

    /**
     * Deletes the existing centralized profiles chosen for overwriting, then reruns the whole
     * convert so they are recreated. Returns the rerun's result, or the given result when no
     * profile was chosen.
     */
    private ConvertLcpToCcpResults uploadSkippedProfiles(String token,HttpClient httpClient, String automationApiUrl, ConvertLcpToCcpResults lcpToCcpResult, Map<String, String> args, String pluginType) {

        // getSkippedConvertedCps is a count, while getSkippedToConvertConnectionProfiles holds the
        // names used below.
        logger.debug("inside uploadSkippedProfiles."+"Skipped converted Cps "+lcpToCcpResult.getSkippedConvertedCps());

        // A null or zero count returns the given result untouched, with no deletes and no second
        // convert.
        if (lcpToCcpResult.getSkippedConvertedCps() != null && lcpToCcpResult.getSkippedConvertedCps() > 0 ){

            List<String> skippedConvertedCps;
            // Under ASK the user picks; under OVERWRITE, or with no policy set, every skipped name
            // is taken.
            if (GeneralConstantsAndUtils.SAME_CONNECTION_PROFILE_NAME_POLICY_ASK.equals(args.get(GeneralConstantsAndUtils.SAME_CONNECTION_PROFILE_NAME_POLICY))){
                skippedConvertedCps = askWhichConnectionProfilesToOverwrite(lcpToCcpResult.getSkippedToConvertConnectionProfiles(),args);
            } else{
                skippedConvertedCps = lcpToCcpResult.getSkippedToConvertConnectionProfiles();
            }

            logger.debug("inside cpToCcpResult.getSkippedConvertedCps()");

            logger.debug("Skipped profiles: "+ skippedConvertedCps.size());

            String pluginTypeForAI;
            // Only AI types get spaces encoded as %20 for the URL path, so
            // ApplicationIntegrator:Foo Bar becomes ApplicationIntegrator:Foo%20Bar; profile names
            // are inserted as they are.
            if (pluginType.startsWith(GeneralConstantsAndUtils.AI_PREFIX)) {
                pluginTypeForAI = pluginType.replace(" ", "%20");
            }else{
                pluginTypeForAI = pluginType;
            }
            skippedConvertedCps.forEach(skippedConnectionProfile ->{
                HttpDelete httpDelete = new HttpDelete(automationApiUrl+"/deploy/connectionprofile/centralized/"+pluginTypeForAI+"/"+skippedConnectionProfile+"/");

                httpDelete.setHeader("x-api-key",token);

                try {
                    logger.debug("Try to delete profile "+skippedConnectionProfile );

                    // The delete's status code is not checked; only the body is logged, and the
                    // rerun below follows either way.
                    HttpResponse response = httpClient.execute(httpDelete);
                    String responseBody = EntityUtils.toString(response.getEntity(),StandardCharsets.UTF_8);
                    logger.debug(responseBody);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            });

            // An empty selection makes no deletes and no second upload.
            if (skippedConvertedCps.size()>0){
                // The rerun converts the whole type again, not just the deleted names, and its
                // result does not go back through this method, so anything skipped again stays
                // skipped.
                return uploadConnectionProfiles(token, httpClient, automationApiUrl, args, pluginType);
            }

        }
        return lcpToCcpResult;
    }


    /**
     * Asks once per duplicate until the user answers OA or SA, and re-prompts on invalid answers.
     * Returns the names to overwrite, in input order. The one Scanner of this bean is kept open,
     * since closing it would also close System.in, and a new Scanner would lose the lines the
     * first one had already buffered.
     */
    private List<String> askWhichConnectionProfilesToOverwrite(List<String> duplicateConnectionProfiles,   Map<String, String> args) {
        List<String> duplicateConnectionProfilesAfterAsk = new ArrayList<>();
        // Starting empty means the first profile is always prompted.
        String inputPolicy="";
        profilesLoop:
        for (String duplicateConnectionProfile:duplicateConnectionProfiles) {
            // After an OA answer the remaining names are added without asking, since inputPolicy
            // keeps OA for the rest of the loop.
            if (SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_OVERWRITE_ALL.equals(inputPolicy)) {
                duplicateConnectionProfilesAfterAsk.add(duplicateConnectionProfile);
            } else {
                System.out.println("The \"" + duplicateConnectionProfile + "\" centralized connection profile already exists. Skip or overwrite?");
                System.out.println("<" + SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_SKIP + "> Skip, <" + SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_OVERWRITE + "> Overwrite, <" + SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_SKIP_ALL + "> Skip All, <" + SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_OVERWRITE_ALL + "> Overwrite All");
                // Upper-casing lets lower-case answers count; an empty line is not in the valid
                // list, so the user is asked again.
                inputPolicy = scanner.nextLine().toUpperCase();
                // This loop only exits on S, O, SA or OA, so the switch below always gets one of
                // those four.
                while (!sameConnProfNamePolicyValidValuesForInput.contains(inputPolicy)) {
                    System.out.println("Wrong input");
                    System.out.println("<" + SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_SKIP + "> Skip, <" + SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_OVERWRITE + "> Overwrite, <" + SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_SKIP_ALL + "> Skip All, <" + SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_OVERWRITE_ALL + "> Overwrite All");
                    inputPolicy = scanner.nextLine().toUpperCase();
                }

                switch (inputPolicy) {
                    // S leaves this name out, and the loop asks again for the next one.
                    case SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_SKIP:
                        logger.debug("Skipping connection profile " + duplicateConnectionProfile);
                        break;
                    case SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_OVERWRITE:
                    case SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_OVERWRITE_ALL:
                        duplicateConnectionProfilesAfterAsk.add(duplicateConnectionProfile);
                        break;
                    // SA ends the loop, so this name and all later ones are left out.
                    case SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_SKIP_ALL:
                        // Skip all remaining profiles without asking again
                        break profilesLoop;
                    default:
                        System.out.println("Wrong input");
                        break;
                }
            }
        }
        // The "all" answers are written back into args so that later uploads in the same run reuse
        // them. For AI types A and B, answering SA for A sets -cpnp to SKIP, so B gets no
        // duplicate step. Answering OA sets OVERWRITE, so all of B's duplicates are deleted
        // without a prompt. S and O leave the policy as it was.
        if (SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_OVERWRITE_ALL.equals(inputPolicy)) {
            args.put(GeneralConstantsAndUtils.SAME_CONNECTION_PROFILE_NAME_POLICY, GeneralConstantsAndUtils.SAME_CONNECTION_PROFILE_NAME_POLICY_OVERWRITE);
        } else if(SAME_CONNECTION_PROFILE_NAME_INPUT_VALUE_SKIP_ALL.equals(inputPolicy)){
            args.put(GeneralConstantsAndUtils.SAME_CONNECTION_PROFILE_NAME_POLICY, GeneralConstantsAndUtils.SAME_CONNECTION_PROFILE_NAME_POLICY_SKIP);
        }
        return duplicateConnectionProfilesAfterAsk;
    }


}
