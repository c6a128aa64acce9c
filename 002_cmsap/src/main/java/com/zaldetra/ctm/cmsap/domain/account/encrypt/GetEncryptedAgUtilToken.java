/*
 * Handles the GetEncryptedAgUtilToken agent command. It builds a response carrying the request's
 * header, encrypts a fixed token string through the encryption manager, and returns the marshalled
 * response with the result under REQUEST_RESULT.
 */
package com.zaldetra.ctm.cmsap.domain.account.encrypt;

import com.zaldetra.ctm.cmsap.data.ECSCM;
import com.zaldetra.ctm.cmsap.domain.account.ccp.CcpBase;
import com.zaldetra.ctm.cmsap.domain.command.BaseCMCommand;
import com.zaldetra.ctm.cmsap.domain.command.cm_actuators.CommandAnnotation;
import com.zaldetra.ctm.cmsap.util.Tracer;

import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

/**
 * The action value ties this class to the command name, which toString also returns.
 */
@CommandAnnotation(action = GetEncryptedAgUtilToken.Action)
public class GetEncryptedAgUtilToken extends CcpBase {

  public static final String Action = "GetEncryptedAgUtilToken";

  public GetEncryptedAgUtilToken(final Map<BaseCMCommand.RequestServices, Object> context) {
    super(context);
  }

  @Override
  public String call() throws Exception {
  Tracer.info("Starting: GetEncryptedAgUtilToken");
  Tracer.debug("Requests body properties:");

  // Request properties are only logged; none of them feed the response.
  getRequestDsect().forEach((k, v) -> Tracer.debug("Key: " + k + ", Val: " + v));

  // Make sure send header in the response to agent
  ECSCM response = createNewResponse();
  response.setHEADER(getRequestContext().getRequestHeader());

  // Every call passes the same fixed string, whatever the request holds.
  String result = getEncryptionManager().encryptSaaSToken("SAAS_TOKEN_PLACEHOLDER");

  // Add body / value element so agent can de-marshall as it expects
  response.getBODY().getAny().add(new JAXBElement<String>(new QName("REQUEST_RESULT") , String.class, result));

  Tracer.info("Ended: GetEncryptedAgUtilToken");
  return getResponseMarshaller().marshalResponse(response);
  }

  @Override
  public String toString() {
    return Action;
  }
}
