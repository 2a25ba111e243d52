/*
 * Serves as the app's single local-storage entry point. One process-wide instance owns a QUpDB
 * helper and implements PersistentStore by forwarding each call to static table helpers:
 * UserInfoDB, BannerDB, BookDB, OperationDB, ReceiptDB, RVSSettingDB, FleetInfoDB and
 * AutoConfigDB. Each call gets a database handle from the helper at call time; reads mostly take
 * the readable one and writes the writable one, though a few reads pass the writable one. No SQL
 * or row mapping lives here, so each result is whatever its helper returns. Callers obtain the
 * store through getInstance, and reset deletes the underlying database without discarding this
 * instance.
 */
package com.mivitra.taxidriver.client.core.database;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.content.Context;

import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.taxidriver.client.core.model.AdsBanner;
import com.mivitra.taxidriver.client.core.model.Banner;
import com.mivitra.taxidriver.client.core.model.Currency;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.book.Message;
import com.mivitra.taxidriver.client.core.model.fleet.FleetInfo;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.model.setting.PlateNumber;
import com.mivitra.taxidriver.client.core.model.setting.RVSSetting;
import com.mivitra.taxidriver.client.core.model.setting.Shift;
import com.mivitra.taxidriver.client.core.model.setting.Vehicle;
import com.mivitra.taxidriver.client.core.model.setting.VehicleType;
import com.mivitra.taxidriver.client.core.model.user.DriverInfo;
import com.mivitra.taxidriver.client.core.model.user.PaymentMethod;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;
import com.mivitra.taxidriver.client.core.payment.TripTrackingLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SqlPersistentStore implements PersistentStore {
    /**
     * Shared instance, assigned by both the constructor and getInstance; reset does not clear it,
     * so getInstance keeps returning the same object afterwards.
     */
    private static SqlPersistentStore instance = null;
    /**
     * Built once per instance from the Context passed to the first getInstance call; Context
     * arguments on later getInstance calls are ignored.
     */
    private final QUpDB database;
    /**
     * Taken only by getBook; no other method synchronizes on it, so it only keeps concurrent
     * getBook calls from overlapping each other.
     */
    private final Object lock = new Object();

    private SqlPersistentStore(Context context) {
        this.database = new QUpDB(context);
        // Requests the writable database once during construction, so opening it happens before
        // any delegated read or write; the returned handle is discarded, and every method fetches
        // a handle again per call.
        this.database.getWritableDatabase();
        SqlPersistentStore.instance = this;
    }

    /**
     * Class-level synchronization stops two threads from both seeing null and each building a
     * helper; the context argument matters only on the first call.
     */
    public synchronized static SqlPersistentStore getInstance(Context context) {
        if (instance == null)
            instance = new SqlPersistentStore(context);
        return instance;
    }

    /**
     * Closes the helper before deleting the main database through it, so no handle stays open on
     * the file being removed; the instance field and the database reference are left as they are.
     */
    public void reset(Context context) {
        database.close();
        database.deleteMainDatabase(context);
    }

    @Override
    public UserInfo getUserInfo() {
        return UserInfoDB.queryUserInfo(database.getReadableDatabase());
    }

    @Override
    public boolean isForceMeter() {
        return UserInfoDB.queryForceMeter(database.getReadableDatabase());
    }

    @Override
    public boolean isHaveUserData() {
        return UserInfoDB.hasUserData(database.getReadableDatabase());
    }

    @Override
    public HashMap<String, String> getUserIdAndFleetId() {
        return UserInfoDB.queryUserIdAndFleetId(database.getReadableDatabase());
    }

    @Override
    public void addDriverInfo(UserInfo userInfo) {
        UserInfoDB.insertOrUpdateUser(database.getWritableDatabase(), userInfo);
    }

    @Override
    public void updateAvatar(String url) {
        UserInfoDB.updateAvatar(database.getWritableDatabase(), url);
    }

    @Override
    public String getUserId() {
        return UserInfoDB.queryUserId(database.getReadableDatabase());
    }

    @Override
    public String getFullPhone() {
        return UserInfoDB.queryFullPhone(database.getReadableDatabase());
    }

    @Override
    public String getDeviceToken() {
        return UserInfoDB.queryDeviceToken(database.getReadableDatabase());
    }

    @Override
    public void updateToken(String token) {
        UserInfoDB.updateToken(database.getWritableDatabase(), token);
    }

    @Override
    public void addBanners(AdsBanner banner) {
        BannerDB.saveBanner(database.getWritableDatabase(), banner);
    }

    @Override
    public List<Banner> getBanners() {
        return BannerDB.loadBanners(database.getReadableDatabase());
    }

    @Override
    public String getApplyTo() {
        return BannerDB.loadApplyTo(database.getReadableDatabase());
    }

    /**
     * Writes status and the cancel flag for one booking in a single helper call; isCancel is
     * passed as an int, not a boolean.
     */
    @Override
    public void updateStatusAndCancel(String bookId, int status, int isCancel) {
        BookDB.updateStatusAndCanceled(database.getWritableDatabase(), bookId, status, isCancel);
    }

    /**
     * Returns only the bookings marked as start-trip, not every stored booking, and is the one
     * method that holds lock.
     */
    @Override
    public List<Book> getBook() {
        synchronized (lock) {
            return BookDB.findStartTripBooks(database.getReadableDatabase());
        }
    }

    /**
     * getBookingForPayment, getVehicleType, getBookId and getDestination take no booking id; each
     * reads from the start-trip booking.
     */
    @Override
    public Book getBookingForPayment() {
        return BookDB.getStartTripBook(database.getReadableDatabase());
    }

    @Override
    public void deleteBook(String bookId) {
        BookDB.deleteBook(database.getWritableDatabase(), bookId);
    }

    @Override
    public String getVehicleType() {
        return BookDB.getStartTripVehicleType(database.getReadableDatabase());
    }

    @Override
    public String getBookId() {
        return BookDB.getStartTripBookId(database.getReadableDatabase());
    }

    /**
     * Both duration lookups are keyed by book number: this one returns the stored elapsed
     * duration, and getDuration below returns the booking's duration value.
     */
    @Override
    public long getLastTimeDuration(String bookNo) {
        return BookDB.getBookElapsedDuration(database.getReadableDatabase(), bookNo);
    }

    @Override
    public long getDuration(String bookNo) {
        return BookDB.getBookDuration(database.getReadableDatabase(), bookNo);
    }

    @Override
    public Book getBooking(String bookId) {
        return BookDB.getBook(database.getReadableDatabase(), bookId);
    }

    @Override
    public double getTip(String bookId) {
        return BookDB.getBookTip(database.getReadableDatabase(), bookId);
    }

    @Override
    public void addListBooking(List<Book> books) {
        BookDB.saveBooks(database.getWritableDatabase(), books);
    }

    /**
     * Pages through stored bookings; pos and limit are passed unchanged to BookDB.getBooksPage.
     */
    @Override
    public List<Book> getListBooking(int pos, int limit) {
        return BookDB.getBooksPage(database.getReadableDatabase(), pos, limit);
    }

    /**
     * True when a booking not marked as start-trip exists; start-trip bookings are not counted, so
     * a store holding only the active trip reports false.
     */
    @Override
    public boolean isNotEmpty() {
        return BookDB.hasNonStartTripBooks(database.getReadableDatabase());
    }

    @Override
    public boolean hasBook(String bookId) {
        return BookDB.hasBook(database.getReadableDatabase(), bookId);
    }

    @Override
    public void addBook(Book book) {
        BookDB.saveBook(database.getWritableDatabase(), book);
    }

    @Override
    public void updateDestination(String bookId, BookingLocation dropOff) {
        BookDB.updateDestination(database.getWritableDatabase(), bookId, dropOff);
    }

    /**
     * Only the drop-off is passed on, and it is applied to the start-trip booking rather than to a
     * booking chosen by id.
     */
    @Override
    public void updateDestinationAndDistanceHardware(BookingLocation dropOff) {
        BookDB.updateStartTripDestination(database.getWritableDatabase(), dropOff);
    }

    @Override
    public void updateBook(Book book) {
        BookDB.updateBook(database.getWritableDatabase(), book);
    }

    /**
     * The three updateStatus overloads differ by argument types and by target. (int, String)
     * updates the start-trip status for a book number, (String, int) sets a booking's status by
     * id, and (String, boolean) records arrival with the byRealTime flag.
     */
    @Override
    public void updateStatus(int status, String bookNo) {
        BookDB.updateStartTripStatus(database.getWritableDatabase(), status, bookNo);
    }

    /**
     * Sets the status and marks that booking as the start-trip one in a single helper call.
     */
    @Override
    public void updateStatusAndStartTrip(String bookId, int status) {
        BookDB.setStartTrip(database.getWritableDatabase(), bookId, status);
    }

    @Override
    public void updateStatus(String bookId, int status) {
        BookDB.updateStatus(database.getWritableDatabase(), bookId, status);
    }

    @Override
    public void updateStatus(String bookId, boolean byRealTime) {
        BookDB.updateArrived(database.getWritableDatabase(), bookId, byRealTime);
    }

    /**
     * Reports whether the start-trip booking has been canceled, querying through the writable
     * database.
     */
    @Override
    public boolean isCancelTripOnWay() {
        return BookDB.hasCanceledStartTrip(database.getWritableDatabase());
    }

    /**
     * The two updateDuration overloads write through different helpers: this one stores waiting
     * and drive time on booking bid via BookDB, and the one taking duration and arrive writes
     * through OperationDB.
     */
    @Override
    public void updateDuration(long waitingTime, long driveTime, String bid) {
        BookDB.updateDuration(database.getWritableDatabase(), waitingTime, driveTime, bid);
    }

    @Override
    public BookingLocation getDestination() {
        return BookDB.getStartTripDropOff(database.getReadableDatabase());
    }

    /**
     * Deletes only start-trip bookings; clearBookAll further down removes every booking together
     * with messages.
     */
    @Override
    public void clearBook() {
        BookDB.deleteStartTripBooks(database.getWritableDatabase());
    }

    /**
     * Removes the tracking points and messages stored for the given booking id.
     */
    @Override
    public void cleanTrackingAndMessage(String bookId) {
        BookDB.deleteBookTrackingAndMessages(database.getWritableDatabase(), bookId);
    }

    /**
     * Takes no booking id; the boolean result of storing the point comes straight from
     * BookDB.insertLocationTrack.
     */
    @Override
    public boolean addTrackingLocation(double lat, double lng, String note) {
        return BookDB.insertLocationTrack(database.getWritableDatabase(), lat, lng, note);
    }

    @Override
    public TripTrackingLocation getListWayPoints1(String bookId) {
        return BookDB.getTripTrack(database.getReadableDatabase(), bookId);
    }

    /**
     * Applies the pickup coordinates without a booking id, so BookDB decides which row receives
     * them.
     */
    @Override
    public void updatePickUpLocation(double pickupLat, double pickupLng) {
        BookDB.updatePickUpLatLng(database.getWritableDatabase(), pickupLat, pickupLng);
    }

    @Override
    public ArrayList<Message> getMessages(String bookId) {
        return BookDB.getMessages(database.getReadableDatabase(), bookId);
    }

    @Override
    public void addMessageReceiver(Message message, String bookNo) {
        BookDB.insertReceivedMessage(database.getWritableDatabase(), message, bookNo);
    }

    @Override
    public void addMessageSend(Message message, String bookNo) {
        BookDB.insertSentMessage(database.getWritableDatabase(), message, bookNo);
    }

    @Override
    public void updateMessageStatus(String bookId, int status) {
        BookDB.updateMessageStatus(database.getWritableDatabase(), bookId, status);
    }

    @Override
    public void updateNote(String bookId, String note) {
        BookDB.updateNote(database.getWritableDatabase(), bookId, note);
    }

    @Override
    public Operation getOperation() {
        return OperationDB.getOperation(database.getReadableDatabase());
    }

    @Override
    public int getStatusDriver() {
        return OperationDB.getStatus(database.getReadableDatabase());
    }

    @Override
    public void updateStatusDriver(int status) {
        OperationDB.setStatus(database.getWritableDatabase(), status);
    }

    @Override
    public void updateStar(int star) {
        OperationDB.addRating(database.getReadableDatabase(), star);
    }

    @Override
    public List<PlateNumber> getPlateNumbers() {
        return OperationDB.getPlateNumbers(database.getReadableDatabase());
    }

    @Override
    public void addPlateNumbers(List<PlateNumber> plateNumbers) {
        OperationDB.savePlateNumbers(database.getWritableDatabase(), plateNumbers);
    }

    @Override
    public void addVehicleType(List<VehicleType> vehicleTypes) {
        OperationDB.saveVehicleTypes(database.getWritableDatabase(), vehicleTypes);
    }

    /**
     * The per-vehicle-type checks below each look up the given vehicle type: isEa maps to the
     * ETA-after-accept setting, isEb to ETA-before-accept, and isHidePrice(String) to
     * OperationDB.isHp.
     */
    @Override
    public boolean isHideDesRV(String vehicleType) {
        return OperationDB.isHideDesRv(database.getReadableDatabase(), vehicleType);
    }

    @Override
    public boolean isEa(String vehicleType) {
        return OperationDB.isEtaAfterAccept(database.getReadableDatabase(), vehicleType);
    }

    @Override
    public boolean isEb(String vehicleType) {
        return OperationDB.isEtaBeforeAccept(database.getReadableDatabase(), vehicleType);
    }

    @Override
    public boolean isHideDesOD(String vehicleType) {
        return OperationDB.isHideDesOd(database.getReadableDatabase(), vehicleType);
    }

    @Override
    public boolean isHidePrice(String vehicleType) {
        return OperationDB.isHp(database.getReadableDatabase(), vehicleType);
    }

    /**
     * Unlike the overload above, takes no vehicle type and leaves OperationDB to resolve the
     * current one.
     */
    @Override
    public boolean isHidePrice() {
        return OperationDB.isHpForCurrentType(database.getReadableDatabase());
    }

    @Override
    public void updatePlateNumber(String plateNumber) {
        OperationDB.setPlateNumber(database.getWritableDatabase(), plateNumber);
    }

    /**
     * increase is forwarded as the direction flag to OperationDB.incrementLikeCount.
     */
    @Override
    public void updateLike(boolean increase) {
        OperationDB.incrementLikeCount(database.getWritableDatabase(), increase);
    }

    @Override
    public Vehicle getVehicle() {
        return OperationDB.getVehicle(database.getReadableDatabase());
    }

    @Override
    public boolean getCarHailing() {
        return OperationDB.isCarHailing(database.getReadableDatabase());
    }

    @Override
    public String getPlateNumber() {
        return OperationDB.getPlateNumber(database.getReadableDatabase());
    }

    @Override
    public String getVehicleTypeOperation() {
        return OperationDB.getVehicleType(database.getReadableDatabase());
    }

    @Override
    public Shift getShift() {
        return OperationDB.getShift(database.getReadableDatabase());
    }

    @Override
    public void addOperation(Operation operation) {
        OperationDB.saveOperation(database.getWritableDatabase(), operation);
    }

    @Override
    public void addVehicle(Vehicle vehicle) {
        OperationDB.saveVehicle(database.getWritableDatabase(), vehicle);
    }

    @Override
    public void addQueueId(String queueId) {
        OperationDB.setQueueId(database.getWritableDatabase(), queueId);
    }

    @Override
    public String getQueueId() {
        return OperationDB.getQueueId(database.getReadableDatabase());
    }

    @Override
    public boolean isJoinedQueue() {
        return OperationDB.isJoinedQueue(database.getReadableDatabase());
    }

    @Override
    public boolean isVehicleHw() {
        return OperationDB.isHwMetered(database.getReadableDatabase());
    }

    @Override
    public void setJoinQueue(boolean join) {
        OperationDB.setJoinedQueue(database.getWritableDatabase(), join);
    }

    @Override
    public void addTime(long time) {
        OperationDB.setTime(database.getWritableDatabase(), time);
    }

    /**
     * Reads, through OperationDB.getElapsedTime, the value that addTime stores.
     */
    @Override
    public long getTime() {
        return OperationDB.getElapsedTime(database.getReadableDatabase());
    }

    @Override
    public void updateDuration(long duration, long arrive) {
        OperationDB.setTimeAndDuration(database.getWritableDatabase(), duration, arrive);
    }

    @Override
    public void addPosition(String pos) {
        OperationDB.setPosition(database.getWritableDatabase(), pos);
    }

    @Override
    public String getPosition() {
        return OperationDB.getPosition(database.getReadableDatabase());
    }

    /**
     * Writes join state, queue id and position in one helper call, where setJoinQueue, addQueueId
     * and addPosition each write one of them.
     */
    @Override
    public void updateOperation(boolean join, String queueId, String pos) {
        OperationDB.saveQueueState(database.getWritableDatabase(), join, queueId, pos);
    }

    /**
     * Looks the receipt up by order id through the writable database; deleteReceipt further down
     * removes by the same id via ReceiptDB.deleteByBookId.
     */
    @Override
    public Receipt getReceipt(String orderId) {
        return ReceiptDB.getReceipt(database.getWritableDatabase(), orderId);
    }

    @Override
    public void addReceipt(Receipt receipt) {
        ReceiptDB.saveReceipt(database.getWritableDatabase(), receipt);
    }

    @Override
    public RVSSetting getRVSSetting() {
        return RVSSettingDB.loadSetting(database.getReadableDatabase());
    }

    @Override
    public int getInboxNumber() {
        return RVSSettingDB.queryInboxNumber(database.getReadableDatabase());
    }

    /**
     * decrease chooses the direction of the inbox count adjustment; the step size is set inside
     * RVSSettingDB.adjustInbox.
     */
    @Override
    public void updateInboxNumber(boolean decrease) {
        RVSSettingDB.adjustInbox(database.getWritableDatabase(), decrease);
    }

    @Override
    public void addRVSSetting(RVSSetting setting) {
        RVSSettingDB.saveSetting(database.getWritableDatabase(), setting);
    }

    @Override
    public String getPhone() {
        return FleetInfoDB.getPhone(database.getReadableDatabase());
    }

    @Override
    public String getUnitDistance() {
        return FleetInfoDB.getUnitDistance(database.getReadableDatabase());
    }

    @Override
    public double getDriverAppAlert() {
        return FleetInfoDB.getDriverAppAlert(database.getReadableDatabase());
    }

    @Override
    public boolean isSwitchMap() {
        return FleetInfoDB.isSwitchMap(database.getReadableDatabase());
    }

    @Override
    public boolean getAvatarEditable() {
        return FleetInfoDB.isEditAvatar(database.getReadableDatabase());
    }

    @Override
    public boolean getPlateNumberClickable() {
        return FleetInfoDB.isLicensePlate(database.getReadableDatabase());
    }

    @Override
    public boolean getStandInQueue() {
        return FleetInfoDB.isStandInQueue(database.getReadableDatabase());
    }

    @Override
    public int getGoogleAddressFormat() {
        return FleetInfoDB.getGoogleAddress(database.getReadableDatabase());
    }

    @Override
    public boolean getHardwareMeter() {
        return FleetInfoDB.isHardwareMeter(database.getReadableDatabase());
    }

    @Override
    public boolean getConfigEnterCard() {
        return FleetInfoDB.isShowEnterCard(database.getReadableDatabase());
    }

    @Override
    public boolean isShowSettlementHistory() {
        return FleetInfoDB.isDriverSettlement(database.getReadableDatabase());
    }

    @Override
    public boolean isShowTransactionFee() {
        return FleetInfoDB.isEnableTransactionFee(database.getReadableDatabase());
    }

    @Override
    public boolean isShowDriverDeduc() {
        return FleetInfoDB.isEnableDriverDeduc(database.getReadableDatabase());
    }

    /**
     * Writes the flag that getHardwareMeter reads; isRequireHardwareMeter reads through a
     * different helper, FleetInfoDB.isHardwareMeterOn.
     */
    @Override
    public void updateHardwareMeter(boolean hw) {
        FleetInfoDB.setHardwareMeter(database.getWritableDatabase(), hw);
    }

    @Override
    public boolean isRequireHardwareMeter() {
        return FleetInfoDB.isHardwareMeterOn(database.getReadableDatabase());
    }

    /**
     * Returns FleetInfoDB's multiple-options value as an int rather than as a yes/no check.
     */
    @Override
    public int checkMultiNavigation() {
        return FleetInfoDB.getMultipleOptions(database.getReadableDatabase());
    }

    /**
     * All ten driver-config values are forwarded by position in the same order, so adding or
     * reordering a parameter must be mirrored in FleetInfoDB.updateFleetFlags.
     */
    @Override
    public void updateConfigDrv(boolean showPickUpNav, boolean requireODO,
                                boolean showBulkUpdate, boolean showQueue, int queueType,
                                int dispatchType, boolean dropOffRequired,
                                int driverDropOffTimeout, boolean driverDropOffEnabled,
                                boolean driverCreateBookEnabled) {
        FleetInfoDB.updateFleetFlags(database.getWritableDatabase(),
                showPickUpNav, requireODO, showBulkUpdate, showQueue,
                queueType, dispatchType, dropOffRequired, driverDropOffTimeout,
                driverDropOffEnabled, driverCreateBookEnabled);
    }

    @Override
    public List<Currency> getCurrencies() {
        return FleetInfoDB.getCurrencies(database.getReadableDatabase());
    }

    @Override
    public int getArriveValue() {
        return FleetInfoDB.getArriveValue(database.getReadableDatabase());
    }

    @Override
    public boolean isArriveLimit() {
        return FleetInfoDB.isArriveLimited(database.getReadableDatabase());
    }

    @Override
    public boolean is24h() {
        return FleetInfoDB.isFormat24Hour(database.getReadableDatabase());
    }

    @Override
    public void addFleetInfo(FleetInfo fleetInfo) {
        FleetInfoDB.saveFleetInfo(database.getWritableDatabase(), fleetInfo);
    }

    @Override
    public void addPaymentMethods(List<PaymentMethod> paymentMethods) {
        FleetInfoDB.savePaymentMethods(database.getWritableDatabase(), paymentMethods);
    }

    @Override
    public List<PaymentMethod> getListPaymentMethod() {
        return FleetInfoDB.getPaymentMethods(database.getReadableDatabase());
    }

    @Override
    public PaymentMethod getPaymentMethods(String name) {
        return FleetInfoDB.getPaymentMethod(database.getReadableDatabase(), name);
    }

    /**
     * isStripePayment selects which stored key FleetInfoDB.getStaticKey returns.
     */
    @Override
    public String getPublicKey(boolean isStripePayment) {
        return FleetInfoDB.getStaticKey(database.getReadableDatabase(), isStripePayment);
    }

    /**
     * Reader configuration is stored per device name; addConfigParameter writes under the same key
     * that this method reads.
     */
    @Override
    public StructConfigParameters geConfigParameters(String deviceName) {
        return AutoConfigDB.queryConfig(database.getReadableDatabase(), deviceName);
    }

    @Override
    public void addConfigParameter(String deviceName, StructConfigParameters parameters) {
        AutoConfigDB.insertConfig(database.getWritableDatabase(), deviceName, parameters);
    }

    /**
     * Builds only the licence, company and force-meter part of the user rather than a full
     * UserInfo, querying through the writable database.
     */
    @Override
    public DriverInfo getDriverInfo() {
        return UserInfoDB.queryDriverInfo(database.getWritableDatabase());
    }

    @Override
    public void clearBookAll() {
        BookDB.deleteAllBooksAndMessages(database.getWritableDatabase());
    }

    @Override
    public void clearReceipt() {
        ReceiptDB.deleteAllReceipts(database.getWritableDatabase());
    }

    @Override
    public void deleteReceipt(String orderId) {
        ReceiptDB.deleteByBookId(database.getWritableDatabase(), orderId);
    }

    @Override
    public boolean isShowPromo() {
        return FleetInfoDB.isShowPromo(database.getReadableDatabase());
    }

    @Override
    public FleetInfo.AboutSetting getAboutSetting() {
        return FleetInfoDB.getAboutSetting(database.getReadableDatabase());
    }

    /**
     * True when an active start-trip booking that is not shared exists.
     */
    @Override
    public boolean isNotCompleteBook() {
        return BookDB.hasActiveNonSharedStartTrip(database.getReadableDatabase());
    }

    /**
     * Maps to FleetInfoDB.isDrvRatingZero, so the answer is that helper's driver-rating check.
     */
    @Override
    public boolean isStarRating() {
        return FleetInfoDB.isDrvRatingZero(database.getReadableDatabase());
    }
}
