/*
 * Drives the Connector singleton directly: answers are fed in through parsResponse, and the
 * requests that then reach the speaker are watched. Three rules are checked. From a notify answer,
 * only known getters with a state newer than the last are fetched, and the next poll carries the
 * answer's state. The content list is paged from the number of items already held, and a page of
 * an old age is dropped. An unreadable page still ends its request, so the queue moves on. The
 * requestsSince helper copies the tail of the request log after a mark, so each check sees only
 * the traffic its own step caused.
 */
package com.rennobex.parrotaudiosuite.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.rennobex.parrotaudiosuite.SpeakerHome;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;

/**
 * The rules the speaker's jobs rest on, in the Connector of an app connected to the stand-in: the
 * notify poll's state numbers, and the content list's pages and age; a page it cannot read.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectorSpeakerTest {

	@Rule
	public final SpeakerHome home = new SpeakerHome();

	/**
	 * The copy is made while holding the log's own lock, because subList is only a view and would
	 * fail if a request were appended during the copy.
	 */
	private List<String> requestsSince(int mark) {
		synchronized (home.speaker.requests) {
			return new ArrayList<String>(home.speaker.requests.subList(mark, home.speaker.requests.size()));
		}
	}

	@Test
	public void notifyFetchesOnlyNewerKnownGettersAndPollsFromItsState() {
		ZikmuOptions options = ZikmuOptions.getInstance(home.host.app);
		// The expected poll arguments are derived from the current notify state, so the test does
		// not depend on how many notifications were handled at startup.
		int state = options.getNotifyState();
		int mark = home.speaker.requests.size();
		// The app keeps volume on its own scale: the 40 set on the speaker is read back as 63 in
		// the options.
		home.speaker.set("volume", "40", "/api/control/volume/get");
		// Seeing the poll at state+1 proves the notify for this change was handled and the
		// following poll was sent.
		home.await(() -> options.getSpeakerVolume() == 63 && home.speaker.requests.contains("/api/notify?arg=" + (state + 1)));
		List<String> fetched = requestsSince(mark);
		// Polls are removed, so exactly one getter fetch is expected: the volume getter.
		fetched.removeIf(r -> r.startsWith("/api/notify"));
		assertEquals("[/api/control/volume/get]", fetched.toString());
		// Older than the last state, the content list itself, a getter the app doesn't know: none fetched.
		mark = home.speaker.requests.size();
		// Worked case, with S the state before the volume change, so the last state is now S+1.
		// Bassboost at S+1 is not newer and is skipped. The content list getter is skipped even
		// though it is newer. Track position at S+9 is a getter the app does not fetch. Rampup at
		// S+2 is newer and known, so it is fetched. The answer's own state, S+9, becomes the next
		// poll's argument.
		Connector.getInstance().parsResponse("<answer path=\"/api/notify\" state=\"" + (state + 9) + "\">"
				+ "<change getter=\"/api/control/bassboost/get\" state=\"" + (state + 1) + "\"/>"
				+ "<change getter=\"/api/browsing/content/list/get\" state=\"" + (state + 9) + "\"/>"
				+ "<change getter=\"/api/control/track/position/get\" state=\"" + (state + 9) + "\"/>"
				+ "<change getter=\"/api/control/rampup/get\" state=\"" + (state + 2) + "\"/></answer>");
		home.await(() -> home.speaker.requests.contains("/api/notify?arg=" + (state + 9)));
		// The list order also shows that the getter fetch goes out before the next poll.
		assertEquals("[/api/control/rampup/get, /api/notify?arg=" + (state + 9) + "]", requestsSince(mark).toString());
	}

	@Test
	public void contentListPagesOnFromItsHeldItemsAndSkipsAPageOfTheOldAge() throws Exception {
		ZikmuOptions options = ZikmuOptions.getInstance(home.host.app);
		Connector connector = Connector.getInstance();
		// A list state with age 7 and 9 items, not yet completed, so more pages are due.
		String unfinished = "<answer path=\"/api/browsing/content/list/state/get\"><list age=\"7\" count=\"9\" path=\"/\""
				+ " completed=\"false\" uptime=\"1\"/></answer>";
		// The first state answer leads to the first page, which holds two items.
		connector.parsResponse(unfinished);
		home.await(() -> options.getContentList() != null && options.getContentList().getItemFolder().size() == 2);
		// The same unfinished state again: the next page is asked for at offset 2, the number of
		// items already held, with the list's age 7.
		connector.parsResponse(unfinished);
		home.await(() -> home.speaker.requests.contains("/api/browsing/content/list/get?offset=2&age=7"));
		// Into a folder: until the speaker tells a new age, a page of the age browsed from is stale.
		IParrotRemoteService service = IParrotRemoteService.Stub.asInterface(home.host.service.get().onBind(new Intent()));
		service.browsingFolderDown(1);
		// A page still carrying age 7 arrives after the folder change and must be ignored.
		connector.parsResponse("<answer path=\"/api/browsing/content/list/get\"><list offset=\"0\" count=\"1\" age=\"7\">"
				+ "<item id=\"9\" type=\"track\" name=\"stale\" dlna=\"1\"/></list></answer>");
		// Checked straight after parsResponse, without waiting, so a page that had been taken in
		// would already show here.
		assertEquals("Jazz", options.getContentList().getItemFolder().get(0).getName());
		// The new folder's list then arrives on its own, fetched from offset 0 with the new age 1.
		home.await(() -> options.getContentList().getItemFolder().get(0).getName().equals("Kind of Blue (1959)"));
		assertTrue(home.speaker.requests.contains("/api/browsing/content/list/get?offset=0&age=1"));
	}

	/** A content list page that can't be read still ends its request: the next one goes out. */
	@Test
	public void unreadableContentListPageLetsTheNextRequestOut() {
		Connector connector = Connector.getInstance();
		// Puts a content-list request into the private queue by reflection, as if it were waiting
		// for its answer.
		Queue<Request> queue = ReflectionHelpers.getField(connector, "mRequestsQueue");
		queue.add(new Request("/api/browsing/content/list/get", "offset=0&age=0"));
		// The volume getter waits behind that request and can only go out once the request is
		// ended.
		connector.sendData("/api/control/volume/get");
		int mark = home.speaker.requests.size();
		// An item without its dlna flag: the page is dropped.
		connector.parsResponse("<answer path=\"/api/browsing/content/list/get\"><list offset=\"0\" count=\"1\" age=\"0\">"
				+ "<item id=\"1\" type=\"folder\" name=\"Jazz\"/></list></answer>");
		// The volume getter reaching the speaker after the mark proves that the dropped page still
		// ended the pending request.
		home.await(() -> requestsSince(mark).contains("/api/control/volume/get"));
	}
}
