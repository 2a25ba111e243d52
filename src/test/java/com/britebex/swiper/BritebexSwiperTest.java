/*
 * Drives the card-swiper wrapper end to end under Robolectric. Each reader test builds a swiper
 * for a reader type, runs its lifecycle, pushes bytes through the reader class's static swipe
 * hook, and checks the Tender that reaches the callbacks. The shared callbacks object stores the
 * latest status and card in fields, so each assertion reads whatever the last callback left there.
 * A third test needs no reader: it checks how a swiped card fills request parameters.
 */
package com.britebex.swiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import IDTech.MSR.uniMag.uniMagReader;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.britebex.models.BritebexCard;
import com.britebex.models.SwipedCard;
import com.britebex.models.Tender;
import com.britebex.swiper.prima.PrimaCard;
import com.datecs.audioreader.AudioReader;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A card swiped through either reader becomes a Tender by the SDK's own parsing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BritebexSwiperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Last card given to onCardData. Each swipe overwrites it, so assertions after a swipe see
     * only that swipe's card.
     */
    private Tender tender;
    /**
     * Last reported status. The tests expect READY_FOR_CARD after beginSwipe and CONNECTED once a
     * swipe has been parsed.
     */
    private BritebexSwiper.Status status;

    private final BritebexSwiper.Callbacks callbacks = new BritebexSwiper.Callbacks() {
        @Override public void onStatusChange(BritebexSwiper.Status s) { status = s; }
        @Override public void onCardData(Tender card) { tender = card; }
    };

    @Test
    public void uniMagSwipeGivesHolderNumberAndExpiry() throws Exception {
        // With the UNKNOWN type, the swipes below still reach this swiper through the uniMag
        // reader's static hook.
        BritebexSwiper swiper = BritebexSwiper.with(context, BritebexSwiper.Type.UNKNOWN);
        swiper.setCallbacks(callbacks);
        swiper.onCreate();
        swiper.onResume();
        // Half a second of main-looper time, so that work the swiper posts while resuming runs
        // before beginSwipe.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        swiper.beginSwipe();
        assertEquals(BritebexSwiper.Status.READY_FOR_CARD, status);

        // The expiry field 3012 on the card comes back as 1230: the digits 30 and 12 are reordered
        // as month 12, then year 30.
        assertTrue(uniMagReader.swipe(encryptedFrame("%B4111********1111^DRIVER/TEST ^3012***************?")));
        SwipedCard card = (SwipedCard) tender;
        assertEquals("4111********1111", card.getCardNumber());
        assertEquals(BritebexCard.CARD_BRAND_VISA, card.getCardBrand());
        assertEquals("TEST", card.getAddress().getFirstName());
        assertEquals("DRIVER", card.getAddress().getLastName());
        assertEquals("1230", card.getCardExpiration());
        // Only the prefix of the track data is checked; the rest follows the frame bytes.
        assertTrue(card.getTrackData().startsWith("Shuttle:MagSwipe:02"));
        assertEquals(BritebexSwiper.Status.CONNECTED, status);

        // a name without a slash is all last name
        swiper.beginSwipe();
        // "TEST DRIVER" has no slash, so the whole name lands in the last name and the first name
        // is empty.
        assertTrue(uniMagReader.swipe(encryptedFrame("%B4111********1111^TEST DRIVER^3012***************?")));
        card = (SwipedCard) tender;
        assertEquals("TEST DRIVER", card.getAddress().getLastName());
        assertEquals("", card.getAddress().getFirstName());
        assertEquals("1230", card.getCardExpiration());

        // a reader without encryption sends track 1 as it is on the card, with nothing masked
        swiper.beginSwipe();
        // Plain ASCII with no frame header gives a BritebexCard that is not a SwipedCard, and it
        // carries the full, unmasked number.
        assertTrue(uniMagReader.swipe("%B4111111111111111^DRIVER/TEST^3012101?".getBytes(StandardCharsets.US_ASCII)));
        assertFalse(tender instanceof SwipedCard);
        assertEquals("4111111111111111", ((BritebexCard) tender).getCardNumber());
        assertEquals("1230", ((BritebexCard) tender).getCardExpiration());
        swiper.onPause();
        swiper.onDestroy();
    }

    @Test
    public void primaSwipeSendsReaderAndCardInItsTracks() throws Exception {
        BritebexSwiper swiper = BritebexSwiper.with(context, BritebexSwiper.Type.PRIMA_M);
        swiper.setCallbacks(callbacks);
        swiper.onCreate();
        swiper.onResume();
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        // CONNECTED arrives asynchronously after the headset-plug broadcast with state 1 and
        // microphone 1, so the test polls for it.
        waitFor(() -> status == BritebexSwiper.Status.CONNECTED);

        // The track is handed to the reader before beginSwipe; the card is awaited only after
        // swiping begins.
        AudioReader.swipe("%B4111111111111111^DRIVER/TEST^3012101?".getBytes(StandardCharsets.US_ASCII));
        swiper.beginSwipe();
        waitFor(() -> tender != null);
        PrimaCard card = (PrimaCard) tender;
        // The full number 4111111111111111 comes back with only its first four and last four
        // digits kept.
        assertEquals("4111********1111", card.getCardNumber());
        assertEquals("1230", card.getCardExpiration());
        String tracks = card.getTrackData();
        assertTrue(tracks, tracks.contains("DvcSN=\"STANDIN0001\""));
        assertTrue(tracks, tracks.contains("CHolder=\"TEST DRIVER\" MskPAN=\"4111********1111\" Exp=\"3012\""));

        Map<String, String> params = new HashMap<>();
        // apply puts the whole track string under TRACK_DATA and leaves CARD_NUMBER out of the
        // parameters.
        card.apply(params);
        assertEquals(tracks, params.get(PrimaCard.TRACK_DATA));
        assertFalse(params.containsKey(BritebexCard.CARD_NUMBER));
        swiper.onPause();
    }

    @Test
    public void swipedCardSendsItsTracksInsteadOfTheNumber() throws Exception {
        SwipedCard card = new SwipedCard();
        card.setCardNumber("4111********1111");
        card.setCardExpiration("1230");
        card.setTrackData("Shuttle:MagSwipe:0200");
        Map<String, String> params = new HashMap<>();
        card.apply(params);
        assertEquals("Shuttle:MagSwipe:0200", params.get(SwipedCard.TRACK_DATA));
        assertFalse(params.containsKey(BritebexCard.CARD_NUMBER));
        // Besides the track data, apply also sets tender_type to CARD.
        assertEquals("CARD", params.get("tender_type"));
    }

    /** The reader's encrypted frame: STX, length, header, masked track 1, encrypted track 1, ETX. */
    private static byte[] encryptedFrame(String maskedTrack1) throws Exception {
        // For a track of n bytes, byte 1 holds n + 16 and byte 5 holds n. For example, n = 40
        // writes 56 and 40.
        byte[] t1 = maskedTrack1.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {0x02, (byte) (t1.length + 16), 0, (byte) 0x80, 0x01, (byte) t1.length, 0, 0, 0x01, 0x01});
        out.write(t1);
        // Sixteen zero bytes fill the encrypted-track slot between the masked track and ETX.
        out.write(new byte[16]);
        out.write(0x03);
        return out.toByteArray();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of looper work plus a 10 ms sleep. The final assertion turns a
        // timeout into a test failure.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
