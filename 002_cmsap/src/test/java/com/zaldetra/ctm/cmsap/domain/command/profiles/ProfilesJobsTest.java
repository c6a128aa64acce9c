/*
 * Creates, lists, reads, changes, activates and deletes INTERCEPT criteria profiles on the shared
 * running server. create makes a fresh profile for each test and returns its numeric ID, and list
 * plus entry check how each profile appears in the profile list. Profiles made by earlier tests
 * stay on the server, so checks look for this test's own IDs, except the final check that no
 * profile is active.
 */
package com.zaldetra.ctm.cmsap.domain.command.profiles;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zaldetra.ctm.cmsap.test.SapJobsHome;

/**
 * SAP criteria profile requests sent to the running server's port.
 */
public class ProfilesJobsTest {

	/**
	 * Sent in each request and also matched in the create answer, so the ID found belongs to an
	 * INTERCEPT profile.
	 */
	private static final String TYPE = "<ProfileType>INTERCEPT</ProfileType>";
	private static SapJobsHome home;

	@BeforeClass
	public static void start() throws Exception {
		home = SapJobsHome.get();
		home.startServer();
	}

	private static String create(String description) throws Exception {
		// The profile XML is escaped because it is carried as text inside ProfileXml.
		String profile = SapJobsHome.escape("<Profile>" + TYPE + "<Description>" + description + "</Description></Profile>");
		String body = home.inner("CTMSAP_CREATE_PROFILE_REQUEST",
				"<Ctmsap_create_profile_request><Action>create</Action><ProfileXml>" + profile + "</ProfileXml></Ctmsap_create_profile_request>");
		// The ID must be directly followed by the profile type: the answer must hold
		// "<ProfileID>12</ProfileID>" + TYPE for 12 to be returned.
		Matcher m = Pattern.compile("<ProfileID>(\\d+)</ProfileID>" + TYPE).matcher(body);
		assertTrue(body, m.find());
		return m.group(1);
	}

	private static String list() throws Exception {
		return home.inner("CTMSAP_GET_PROFILES_REQUEST",
				"<Ctmsap_get_profiles_request><Action>get</Action>" + TYPE + "</Ctmsap_get_profiles_request>");
	}

	/**
	 * Builds the exact list entry expected; an active profile has <ACTIVE>X</ACTIVE>, an inactive
	 * one an empty ACTIVE tag.
	 */
	private static String entry(String id, String description, boolean active) {
		return "<ProfileList><PROFILEID>" + id + "</PROFILEID><PROFILETYPE>INTERCEPT</PROFILETYPE><DESCRIPTION>" + description
				+ "</DESCRIPTION>" + (active ? "<ACTIVE>X</ACTIVE>" : "<ACTIVE/>") + "</ProfileList>";
	}

	@Test
	public void createdProfileIsListedAndDeleted() throws Exception {
		String id = create("made by test");
		// A newly created profile is listed as inactive.
		assertTrue(list().contains(entry(id, "made by test", false)));
		String body = home.inner("CTMSAP_DELETE_PROFILE_REQUEST", "<Ctmsap_delete_profile_request><Action>delete</Action>" + TYPE
				+ "<ProfileID>" + id + "</ProfileID></Ctmsap_delete_profile_request>");
		assertTrue(body, body.contains("<Ctmsap_delete_profile_response/>"));
		assertFalse(list().contains("<PROFILEID>" + id + "</PROFILEID>"));
	}

	@Test
	public void criteriaAreReadAndChanged() throws Exception {
		String id = create("criteria test");
		String get = "<Ctmsap_get_profile_criteria_request><Action>get</Action>" + TYPE + "<ProfileID>" + id
				+ "</ProfileID></Ctmsap_get_profile_criteria_request>";
		// Unescaped so the nested profile XML can be compared as plain tags.
		String body = SapJobsHome.unescape(home.inner("CTMSAP_GET_PROFILE_CRITERIA_REQUEST", get));
		assertTrue(body, body.contains("<CriteriaXml><Profile>" + TYPE + "<Description>criteria test</Description></Profile></CriteriaXml>"));
		String criteria = "<Criteria><JOBNAME>ZNEW*</JOBNAME></Criteria>";
		body = home.inner("CTMSAP_SET_PROFILE_REQUEST", "<Ctmsap_set_profile_request><Action>set</Action>" + TYPE + "<ProfileID>" + id
				+ "</ProfileID><CriteriaXml>" + SapJobsHome.escape(criteria) + "</CriteriaXml></Ctmsap_set_profile_request>");
		assertTrue(body, body.contains("<Ctmsap_set_profile_response/>"));
		body = SapJobsHome.unescape(home.inner("CTMSAP_GET_PROFILE_CRITERIA_REQUEST", get));
		// After SET, the criteria read back are exactly the XML that was sent, and the description
		// no longer shows.
		assertTrue(body, body.contains("<CriteriaXml>" + criteria + "</CriteriaXml>"));
	}

	@Test
	public void activateSwapsTheActiveProfile() throws Exception {
		String oldId = create("old active");
		String newId = create("new active");
		// The old profile is activated first so the swap has an active profile to replace.
		home.request("CTMSAP_MANAGE_SAP_PROFILE", "PROFILE_TYPE", "INTERCEPT", "PROFILE_ID", oldId, "PROFILE_ACTION", "ACTIVATE");
		String body = home.inner("CTMSAP_ACTIVATE_PROFILE_REQUEST", "<Ctmsap_activate_profile_request><Action>activate</Action><OldProfileID>"
				+ oldId + "</OldProfileID><NewProfileID>" + newId + "</NewProfileID>" + TYPE + "</Ctmsap_activate_profile_request>");
		assertTrue(body, body.contains("<NewProfileID>" + newId + "</NewProfileID>"));
		String profiles = list();
		assertTrue(profiles, profiles.contains(entry(newId, "new active", true)));
		// After the swap the old profile is listed inactive.
		assertTrue(profiles, profiles.contains(entry(oldId, "old active", false)));
	}

	@Test
	public void manageActivatesByIdAndDeactivatesOnMinusOne() throws Exception {
		String id = create("managed");
		String answer = home.request("CTMSAP_MANAGE_SAP_PROFILE", "PROFILE_TYPE", "INTERCEPT", "PROFILE_ID", id, "PROFILE_ACTION",
				"ACTIVATE");
		assertTrue(answer, answer.contains("<REQUEST_RESULT>OK</REQUEST_RESULT>"));
		assertTrue(list().contains(entry(id, "managed", true)));
		// PROFILE_ID -1 with DEACTIVATE is sent with no real profile ID.
		answer = home.request("CTMSAP_MANAGE_SAP_PROFILE", "PROFILE_TYPE", "INTERCEPT", "PROFILE_ID", "-1", "PROFILE_ACTION",
				"DEACTIVATE");
		assertTrue(answer, answer.contains("<REQUEST_RESULT>OK</REQUEST_RESULT>"));
		// The list then shows no active profile at all, including those left by other tests.
		assertFalse(list().contains("<ACTIVE>X</ACTIVE>"));
	}
}
