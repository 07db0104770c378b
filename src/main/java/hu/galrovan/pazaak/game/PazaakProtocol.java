/*
 * Defines a Protocol Buffers lite message, PazaakMessage, and its nested card message,
 * ServerCardWrapper. PazaakMessage carries a CommandType number, repeated int, bool and string
 * arguments, and an optional card. Both messages are assembled through a nested Builder, which
 * writes into one private result object and hands it over in buildPartial. Parsing runs from the
 * static parseFrom and parseDelimitedFrom methods into Builder.mergeFrom(CodedInputStream, …),
 * which dispatches on each tag. It ends in buildParsed, which rejects a card that lacks any of its
 * four required fields. writeTo calls getSerializedSize first, because the packed length prefixes
 * it writes come from sizes that call memoizes.
 */
package hu.galrovan.pazaak.game;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Only holds the nested message types and two empty static hooks; the private constructor keeps it
 * from being instantiated.
 */
public final class PazaakProtocol {
	private PazaakProtocol() {
	}

	/**
	 * The body is empty, so calling this adds nothing to the registry.
	 */
	public static void registerAllExtensions(ExtensionRegistryLite registry) {
	}

	/**
	 * Exposes only getters; every change goes through PazaakMessage.Builder, which assigns the
	 * private fields directly.
	 */
	public static final class PazaakMessage extends GeneratedMessageLite {
		/**
		 * Builder.create and Builder.clear use this constructor; initFields gives the enum and
		 * card fields non-null defaults, so getCommandId and getCard never return null.
		 */
		private PazaakMessage() {

			this.initFields();
		}

		/**
		 * Only the static block uses this constructor, and that block calls initFields itself
		 * right after construction.
		 */
		private PazaakMessage(boolean noInit) {

		}

		/**
		 * The shared empty message; mergeFrom compares against it by identity to skip merging, and
		 * it is the card placeholder while no card is set.
		 */
		private static final PazaakMessage defaultInstance;
		static {
			// Calling a static method of the outer class makes sure PazaakProtocol is initialized
			// before the default instance is built.
			PazaakProtocol.internalForceInit();
			defaultInstance = new PazaakMessage(true);
			defaultInstance.initFields();
		}

		public static PazaakMessage getDefaultInstance() {
			return defaultInstance;
		}

		@Override
		public PazaakMessage getDefaultInstanceForType() {
			return defaultInstance;
		}

		/**
		 * Each constant pairs a declaration index with the wire number that is actually encoded;
		 * wire numbers are grouped in hundreds, and REQUEST_UNKNOWN alone is negative.
		 */
		public static enum CommandType implements Internal.EnumLite {
			/**
			 * REQUEST_UNKNOWN is also what commandId_ holds when no command was set; its wire
			 * number -1 is sign-extended to a ten-byte varint when written.
			 */
			REQUEST_UNKNOWN(0, -1),

			/** Connecting */
			REQUEST_REGISTER(1, 0), REQUEST_INIT_CLIENT(2, 1),
			REQUEST_ENABLE_WIFIMODE(3, 2),

			/** Getting data */
			REQUEST_GET_CREDITS(4, 100), REQUEST_GET_CARDS(5, 101),

			/** Matchmaking */
			REQUEST_FIND_OPPONENT(6, 200), REQUEST_LEAVE_QUEUE(7, 201),

			/** Game */
			REQUEST_INIT_MATCH(8, 300), REQUEST_START_MATCH(9, 301),
			REQUEST_INIT_DONE(10, 302), REQUEST_START_GAME(11, 303),
			REQUEST_PUT_CARD(12, 304), REQUEST_END_TURN(13, 305),
			REQUEST_SET_TURN(14, 306), REQUEST_END_SET(15, 307),
			REQUEST_START_SET(16, 308), REQUEST_LEAVE_MATCH(17, 309),
			REQUEST_MATCH_CANCELLED(18, 310),

			/** Acquiring reward/achievement */
			REQUEST_AQUIRED_CREDITS(19, 400), REQUEST_AQUIRED_CARDS(20, 401),
			REQUEST_AQUIRED_ACHIEVEMENT(21, 402),

			/** Friends */
			REQUEST_ADD_FRIEND(22, 500), REQUEST_ACCEPT_FRIEND(23, 501),
			REQUEST_REJECT_FRIEND(24, 502),

			/** Shop */
			REQUEST_SHOP_LIST(25, 600), REQUEST_SHOP_BUY(26, 601),

			/** Achievements */
			REQUEST_GET_ACHIEVEMENTS(27, 700),
			REQUEST_GET_ACHIEVEMENT_UPDATE(28, 701), ;

			/**
			 * Returns the wire number, not the index: for example, REQUEST_PUT_CARD returns 304
			 * while its index is 12.
			 */
			public final int getNumber() {
				return value;
			}

			/**
			 * Overloads the enum's built-in valueOf(String) and maps wire numbers back to
			 * constants. Numbers outside the table, such as 3 or 311, give null.
			 */
			public static CommandType valueOf(int value) {
				switch (value) {
				case -1:
					return REQUEST_UNKNOWN;
				case 0:
					return REQUEST_REGISTER;
				case 1:
					return REQUEST_INIT_CLIENT;
				case 2:
					return REQUEST_ENABLE_WIFIMODE;
				case 100:
					return REQUEST_GET_CREDITS;
				case 101:
					return REQUEST_GET_CARDS;
				case 200:
					return REQUEST_FIND_OPPONENT;
				case 201:
					return REQUEST_LEAVE_QUEUE;
				case 300:
					return REQUEST_INIT_MATCH;
				case 301:
					return REQUEST_START_MATCH;
				case 302:
					return REQUEST_INIT_DONE;
				case 303:
					return REQUEST_START_GAME;
				case 304:
					return REQUEST_PUT_CARD;
				case 305:
					return REQUEST_END_TURN;
				case 306:
					return REQUEST_SET_TURN;
				case 307:
					return REQUEST_END_SET;
				case 308:
					return REQUEST_START_SET;
				case 309:
					return REQUEST_LEAVE_MATCH;
				case 310:
					return REQUEST_MATCH_CANCELLED;
				case 400:
					return REQUEST_AQUIRED_CREDITS;
				case 401:
					return REQUEST_AQUIRED_CARDS;
				case 402:
					return REQUEST_AQUIRED_ACHIEVEMENT;
				case 500:
					return REQUEST_ADD_FRIEND;
				case 501:
					return REQUEST_ACCEPT_FRIEND;
				case 502:
					return REQUEST_REJECT_FRIEND;
				case 600:
					return REQUEST_SHOP_LIST;
				case 601:
					return REQUEST_SHOP_BUY;
				case 700:
					return REQUEST_GET_ACHIEVEMENTS;
				case 701:
					return REQUEST_GET_ACHIEVEMENT_UPDATE;
				// Callers must check for null; mergeFrom drops such a value instead of storing it.
				default:
					return null;
				}
			}

			public static Internal.EnumLiteMap<CommandType> internalGetValueMap() {
				return internalValueMap;
			}

			/**
			 * Lets protobuf runtime code turn numbers into constants without knowing this enum, by
			 * delegating to valueOf(int).
			 */
			private static Internal.EnumLiteMap<CommandType> internalValueMap = new Internal.EnumLiteMap<CommandType>() {
				public CommandType findValueByNumber(int number) {
					return CommandType.valueOf(number);
				}
			};

			/**
			 * index runs 0 to 28 in declaration order, matching ordinal(); value is the wire
			 * number that getNumber returns.
			 */
			private final int index;
			private final int value;

			private CommandType(int index, int value) {
				this.index = index;
				this.value = value;
			}

		}

		/**
		 * hasCommandId tells an explicit setting apart from the REQUEST_UNKNOWN default. writeTo
		 * emits field 1 only when the flag is set, so an explicitly set REQUEST_UNKNOWN is still
		 * written.
		 */
		public static final int COMMAND_ID_FIELD_NUMBER = 1;
		private boolean hasCommandId;
		private PazaakMessage.CommandType commandId_;

		public boolean hasCommandId() {
			return hasCommandId;
		}

		public PazaakMessage.CommandType getCommandId() {
			return commandId_;
		}

		public static final int INT_VAL_FIELD_NUMBER = 2;
		/**
		 * Starts as the shared immutable empty list; the Builder swaps in an ArrayList on the
		 * first add, and buildPartial checks that identity before wrapping.
		 */
		private List<Integer> intVal_ = Collections.emptyList();

		/**
		 * Byte count of the packed field 2 payload, excluding the tag and length prefix.
		 * getSerializedSize fills it and writeTo reads it; it stays -1 until computed.
		 */
		private int intValMemoizedSerializedSize = -1;

		public List<Integer> getIntValList() {
			return intVal_;
		}

		public int getIntValCount() {
			return intVal_.size();
		}

		public int getIntVal(int index) {
			return intVal_.get(index).intValue();
		}

		public static final int BOOL_VAL_FIELD_NUMBER = 3;
		private List<Boolean> boolVal_ = Collections.emptyList();

		/**
		 * Same role as intValMemoizedSerializedSize, but for the packed field 3 bool payload.
		 */
		private int boolValMemoizedSerializedSize = -1;

		public List<Boolean> getBoolValList() {
			return boolVal_;
		}

		public int getBoolValCount() {
			return boolVal_.size();
		}

		public boolean getBoolVal(int index) {
			return boolVal_.get(index).booleanValue();
		}

		public static final int STR_VAL_FIELD_NUMBER = 4;
		/**
		 * Unlike the int and bool lists, strings are not packed: each one is written as its own
		 * tagged entry.
		 */
		private List<String> strVal_ = Collections.emptyList();

		public List<String> getStrValList() {
			return strVal_;
		}

		public int getStrValCount() {
			return strVal_.size();
		}

		public String getStrVal(int index) {
			return strVal_.get(index);
		}

		public static final int CARD_FIELD_NUMBER = 5;
		/**
		 * While hasCard is false, card_ holds ServerCardWrapper's default instance rather than
		 * null.
		 */
		private boolean hasCard;
		private PazaakMessage.ServerCardWrapper card_;

		public boolean hasCard() {
			return hasCard;
		}

		public PazaakMessage.ServerCardWrapper getCard() {
			return card_;
		}

		/**
		 * The list fields already get their defaults where they are declared, so only the two
		 * object fields need setting here.
		 */
		private void initFields() {
			commandId_ = PazaakMessage.CommandType.REQUEST_UNKNOWN;
			card_ = PazaakMessage.ServerCardWrapper.getDefaultInstance();
		}

		@Override
		public final boolean isInitialized() {
			// Only the card can make this false, because ServerCardWrapper requires four fields; a
			// message without a card always passes.
			if (hasCard()) {
				if (!getCard().isInitialized())
					return false;
			}
			return true;
		}

		@Override
		public void writeTo(CodedOutputStream output) throws java.io.IOException {
			// Must run first, because the packed length prefixes written below come from the
			// memoized sizes it stores; otherwise they would still be -1.
			getSerializedSize();
			if (hasCommandId()) {
				// writeEnum writes tag 8 (field 1, varint wire type) followed by the wire number.
				output.writeEnum(1, getCommandId().getNumber());
			}
			if (getIntValList().size() > 0) {
				// 18 is field 2 with wire type 2 (2<<3|2), the packed form: tag, then payload
				// length, then bare varints. An empty list writes nothing at all.
				output.writeRawVarint32(18);
				output.writeRawVarint32(intValMemoizedSerializedSize);
			}
			for (int element : getIntValList()) {
				output.writeInt32NoTag(element);
			}
			if (getBoolValList().size() > 0) {
				// 26 is field 3 packed (3<<3|2); each bool then takes exactly one byte.
				output.writeRawVarint32(26);
				output.writeRawVarint32(boolValMemoizedSerializedSize);
			}
			for (boolean element : getBoolValList()) {
				output.writeBoolNoTag(element);
			}
			for (String element : getStrValList()) {
				// writeString(4, …) emits tag 34, a length varint and the UTF-8 bytes for each
				// element.
				output.writeString(4, element);
			}
			if (hasCard()) {
				// Writes tag 42, the card's length and then the card's own fields.
				output.writeMessage(5, getCard());
			}
		}

		/**
		 * -1 means not yet computed. After building, the message has no setters, so a cached value
		 * stays current.
		 */
		private int memoizedSerializedSize = -1;

		@Override
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1)
				return size;

			size = 0;
			if (hasCommandId()) {
				// One tag byte plus the varint of the number; for example, REQUEST_SHOP_BUY (601)
				// takes 1 + 2 = 3 bytes.
				size += CodedOutputStream.computeEnumSize(1, getCommandId().getNumber());
			}
			{
				// Sums varint widths of the elements: [5, 300] gives 1 + 2 = 3 data bytes, plus 1
				// tag byte and 1 length byte, 5 in all. Any negative element adds 10.
				int dataSize = 0;
				for (int element : getIntValList()) {
					dataSize += CodedOutputStream.computeInt32SizeNoTag(element);
				}
				size += dataSize;
				// The tag and length are counted only for a non-empty list, which mirrors the
				// guard in writeTo, so an empty list costs 0 bytes.
				if (!getIntValList().isEmpty()) {
					size += 1;
					// The length prefix is itself a varint, so its width depends on dataSize:
					// payloads up to 127 bytes need one byte, and larger ones need more.
					size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
				}
				intValMemoizedSerializedSize = dataSize;
			}
			{
				int dataSize = 0;
				// Every bool encodes as one byte: three values give 3 data bytes, plus 1 tag and 1
				// length byte, 5 in all.
				dataSize = 1 * getBoolValList().size();
				size += dataSize;
				if (!getBoolValList().isEmpty()) {
					size += 1;
					size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
				}
				boolValMemoizedSerializedSize = dataSize;
			}
			{
				int dataSize = 0;
				for (String element : getStrValList()) {
					// computeStringSizeNoTag counts the length prefix plus the UTF-8 bytes: "ab"
					// gives 3. The line below then adds one tag byte per string, 4 in all.
					dataSize += CodedOutputStream.computeStringSizeNoTag(element);
				}
				size += dataSize;
				size += 1 * getStrValList().size();
			}
			if (hasCard()) {
				// computeMessageSize includes the tag, the length prefix and the card's own
				// getSerializedSize.
				size += CodedOutputStream.computeMessageSize(5, getCard());
			}
			memoizedSerializedSize = size;
			return size;
		}

		/**
		 * Each parseFrom overload merges into a fresh builder and finishes with buildParsed. A
		 * present card that lacks a required field is therefore reported as
		 * InvalidProtocolBufferException.
		 */
		public static PazaakMessage parseFrom(ByteString data) throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static PazaakMessage parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
		}

		public static PazaakMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static PazaakMessage parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
		}

		public static PazaakMessage parseFrom(InputStream input) throws java.io.IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static PazaakMessage parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
				throws java.io.IOException {
			return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
		}

		/**
		 * Reads a varint length and then that many bytes. Returns null when the stream is already
		 * at its end before any message starts.
		 */
		public static PazaakMessage parseDelimitedFrom(InputStream input) throws IOException {
			PazaakMessage.Builder builder = newBuilder();
			if (builder.mergeDelimitedFrom(input)) {
				return builder.buildParsed();
			} else {
				return null;
			}
		}

		public static PazaakMessage parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
				throws IOException {
			PazaakMessage.Builder builder = newBuilder();
			if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
				return builder.buildParsed();
			} else {
				return null;
			}
		}

		public static PazaakMessage parseFrom(CodedInputStream input) throws java.io.IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static PazaakMessage parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
				throws java.io.IOException {
			return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
		}

		public static PazaakMessage.Builder newBuilder() {
			return PazaakMessage.Builder.create();
		}

		@Override
		public PazaakMessage.Builder newBuilderForType() {
			return newBuilder();
		}

		/**
		 * Copies every set field of prototype into a new builder; for the default instance,
		 * mergeFrom returns early and the builder stays empty.
		 */
		public static PazaakMessage.Builder newBuilder(PazaakMessage prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		@Override
		public PazaakMessage.Builder toBuilder() {
			return newBuilder(this);
		}

		/**
		 * Single-use: after buildPartial, result is null, so clear and buildPartial throw
		 * IllegalStateException, and getters and setters, which read result, can no longer be
		 * used.
		 */
		public static final class Builder extends
				GeneratedMessageLite.Builder<PazaakMessage, PazaakMessage.Builder> {
			private PazaakMessage result;

			private Builder() {
			}

			private static PazaakMessage.Builder create() {
				PazaakMessage.Builder builder = new PazaakMessage.Builder();
				// The builder owns this object until buildPartial hands it to the caller.
				builder.result = new PazaakMessage();
				return builder;
			}

			@Override
			protected PazaakMessage internalGetResult() {
				return result;
			}

			@Override
			public PazaakMessage.Builder clear() {
				// Replaces result instead of resetting fields, so a message already handed out is
				// never touched.
				if (result == null) {
					throw new IllegalStateException("Cannot call clear() after build().");
				}
				result = new PazaakMessage();
				return this;
			}

			@Override
			public PazaakMessage.Builder clone() {
				// The new builder gets fresh ArrayLists for the lists but holds the same card_
				// object, since mergeCard stores the value as is when no card is set yet.
				return create().mergeFrom(result);
			}

			@Override
			public PazaakMessage getDefaultInstanceForType() {
				return PazaakMessage.getDefaultInstance();
			}

			@Override
			public boolean isInitialized() {
				return result.isInitialized();
			}

			@Override
			public PazaakMessage build() {
				// Checking result != null first lets buildPartial report the reused-builder error,
				// instead of isInitialized dereferencing null.
				if (result != null && !isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return buildPartial();
			}

			private PazaakMessage buildParsed() throws InvalidProtocolBufferException {
				// Same check as build, but converted to InvalidProtocolBufferException, the type
				// the parse methods declare.
				if (!isInitialized()) {
					throw newUninitializedMessageException(result).asInvalidProtocolBufferException();
				}
				return buildPartial();
			}

			@Override
			public PazaakMessage buildPartial() {
				if (result == null) {
					throw new IllegalStateException("build() has already been called on this Builder.");
				}
				// Lists that are still the shared empty list are left alone; any other list is
				// wrapped unmodifiable, so the built message cannot be changed through its
				// getters.
				if (result.intVal_ != Collections.EMPTY_LIST) {
					result.intVal_ = Collections.unmodifiableList(result.intVal_);
				}
				if (result.boolVal_ != Collections.EMPTY_LIST) {
					result.boolVal_ = Collections.unmodifiableList(result.boolVal_);
				}
				if (result.strVal_ != Collections.EMPTY_LIST) {
					result.strVal_ = Collections.unmodifiableList(result.strVal_);
				}
				PazaakMessage returnMe = result;
				// Dropping the reference passes ownership to the caller and ends this builder's
				// use.
				result = null;
				return returnMe;
			}

			@Override
			public PazaakMessage.Builder mergeFrom(PazaakMessage other) {
				// Identity check: merging the empty default changes nothing.
				if (other == PazaakMessage.getDefaultInstance())
					return this;
				// Scalars overwrite only when set in other, while lists append: result [1] merged
				// with other [2, 3] gives [1, 2, 3].
				if (other.hasCommandId()) {
					setCommandId(other.getCommandId());
				}
				if (!other.intVal_.isEmpty()) {
					// An empty list may be the immutable shared one, so an ArrayList replaces it
					// before addAll; the two other lists follow the same pattern.
					if (result.intVal_.isEmpty()) {
						result.intVal_ = new ArrayList<Integer>();
					}
					result.intVal_.addAll(other.intVal_);
				}
				if (!other.boolVal_.isEmpty()) {
					if (result.boolVal_.isEmpty()) {
						result.boolVal_ = new ArrayList<Boolean>();
					}
					result.boolVal_.addAll(other.boolVal_);
				}
				if (!other.strVal_.isEmpty()) {
					if (result.strVal_.isEmpty()) {
						result.strVal_ = new ArrayList<String>();
					}
					result.strVal_.addAll(other.strVal_);
				}
				if (other.hasCard()) {
					// The card is merged field by field instead of being replaced.
					mergeCard(other.getCard());
				}
				return this;
			}

			@Override
			public PazaakMessage.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
					throws IOException {
				// Each tag is the field number shifted left three bits, ORed with the wire type.
				// readTag returns 0 at the end of input, which ends the loop.
				while (true) {
					int tag = input.readTag();
					switch (tag) {
					case 0:
						return this;
					default: {
						// parseUnknownField skips fields with unrecognised tags; a false result
						// (an end-group tag) ends this message.
						if (!parseUnknownField(input, extensionRegistry, tag)) {
							return this;
						}
						break;
					}
					case 8: {
						// The number is consumed even when valueOf gives null; in that case
						// hasCommandId and commandId_ keep their previous state.
						int rawValue = input.readEnum();
						PazaakMessage.CommandType value = PazaakMessage.CommandType.valueOf(rawValue);
						if (value != null) {
							setCommandId(value);
						}
						break;
					}
					case 16: {
						// Tag 16 is the unpacked form of field 2. Both 16 and 18 parse, though
						// writeTo only emits 18.
						addIntVal(input.readInt32());
						break;
					}
					case 18: {
						int length = input.readRawVarint32();
						// pushLimit confines reads to the packed payload, and popLimit restores
						// the outer limit. For example, length 3 with bytes 05 AC 02 adds 5 and
						// then 300.
						int limit = input.pushLimit(length);
						while (input.getBytesUntilLimit() > 0) {
							addIntVal(input.readInt32());
						}
						input.popLimit(limit);
						break;
					}
					case 24: {
						// Unpacked bool (3<<3|0); tag 26 below is the packed form.
						addBoolVal(input.readBool());
						break;
					}
					case 26: {
						int length = input.readRawVarint32();
						int limit = input.pushLimit(length);
						while (input.getBytesUntilLimit() > 0) {
							addBoolVal(input.readBool());
						}
						input.popLimit(limit);
						break;
					}
					case 34: {
						// Tag 34 is field 4 as a length-delimited string; each occurrence appends
						// one element.
						addStrVal(input.readString());
						break;
					}
					case 42: {
						PazaakMessage.ServerCardWrapper.Builder subBuilder = PazaakMessage.ServerCardWrapper
								.newBuilder();
						// A repeated occurrence of field 5 merges into the card already read
						// instead of replacing it.
						if (hasCard()) {
							subBuilder.mergeFrom(getCard());
						}
						input.readMessage(subBuilder, extensionRegistry);
						// buildPartial does not check required card fields here; that check
						// happens later, when the outer buildParsed calls isInitialized, which
						// walks into the card.
						setCard(subBuilder.buildPartial());
						break;
					}
					}
				}
			}

			public boolean hasCommandId() {
				return result.hasCommandId();
			}

			public PazaakMessage.CommandType getCommandId() {
				return result.getCommandId();
			}

			public PazaakMessage.Builder setCommandId(PazaakMessage.CommandType value) {
				// Rejects null and sets the presence flag, so writeTo emits field 1 even for
				// REQUEST_UNKNOWN.
				if (value == null) {
					throw new NullPointerException();
				}
				result.hasCommandId = true;
				result.commandId_ = value;
				return this;
			}

			public PazaakMessage.Builder clearCommandId() {
				// Clearing the flag makes writeTo omit field 1 and hasCommandId return false.
				result.hasCommandId = false;
				result.commandId_ = PazaakMessage.CommandType.REQUEST_UNKNOWN;
				return this;
			}

			public List<Integer> getIntValList() {
				// Returns an unmodifiable view over the live list, so it reflects later adds on
				// this builder.
				return Collections.unmodifiableList(result.intVal_);
			}

			public int getIntValCount() {
				return result.getIntValCount();
			}

			public int getIntVal(int index) {
				return result.getIntVal(index);
			}

			public PazaakMessage.Builder setIntVal(int index, int value) {
				// Only replaces an existing element, so index must be below getIntValCount().
				result.intVal_.set(index, value);
				return this;
			}

			public PazaakMessage.Builder addIntVal(int value) {
				// The first add swaps the shared empty list for an ArrayList; later adds reuse it.
				if (result.intVal_.isEmpty()) {
					result.intVal_ = new ArrayList<Integer>();
				}
				result.intVal_.add(value);
				return this;
			}

			public PazaakMessage.Builder addAllIntVal(Iterable<? extends Integer> values) {
				if (result.intVal_.isEmpty()) {
					result.intVal_ = new ArrayList<Integer>();
				}
				// The base-class helper appends values to the list that was just ensured to be
				// mutable.
				super.addAll(values, result.intVal_);
				return this;
			}

			public PazaakMessage.Builder clearIntVal() {
				// Resets to the shared empty list rather than clearing in place; the next add
				// allocates a fresh ArrayList.
				result.intVal_ = Collections.emptyList();
				return this;
			}

			public List<Boolean> getBoolValList() {
				return Collections.unmodifiableList(result.boolVal_);
			}

			public int getBoolValCount() {
				return result.getBoolValCount();
			}

			public boolean getBoolVal(int index) {
				return result.getBoolVal(index);
			}

			public PazaakMessage.Builder setBoolVal(int index, boolean value) {
				result.boolVal_.set(index, value);
				return this;
			}

			public PazaakMessage.Builder addBoolVal(boolean value) {
				if (result.boolVal_.isEmpty()) {
					result.boolVal_ = new ArrayList<Boolean>();
				}
				result.boolVal_.add(value);
				return this;
			}

			public PazaakMessage.Builder addAllBoolVal(Iterable<? extends Boolean> values) {
				if (result.boolVal_.isEmpty()) {
					result.boolVal_ = new ArrayList<Boolean>();
				}
				super.addAll(values, result.boolVal_);
				return this;
			}

			public PazaakMessage.Builder clearBoolVal() {
				result.boolVal_ = Collections.emptyList();
				return this;
			}

			public List<String> getStrValList() {
				return Collections.unmodifiableList(result.strVal_);
			}

			public int getStrValCount() {
				return result.getStrValCount();
			}

			public String getStrVal(int index) {
				return result.getStrVal(index);
			}

			public PazaakMessage.Builder setStrVal(int index, String value) {
				// Null is rejected before the list is touched, so a failed call leaves the list
				// unchanged.
				if (value == null) {
					throw new NullPointerException();
				}
				result.strVal_.set(index, value);
				return this;
			}

			public PazaakMessage.Builder addStrVal(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				if (result.strVal_.isEmpty()) {
					result.strVal_ = new ArrayList<String>();
				}
				result.strVal_.add(value);
				return this;
			}

			public PazaakMessage.Builder addAllStrVal(Iterable<? extends String> values) {
				if (result.strVal_.isEmpty()) {
					result.strVal_ = new ArrayList<String>();
				}
				super.addAll(values, result.strVal_);
				return this;
			}

			public PazaakMessage.Builder clearStrVal() {
				result.strVal_ = Collections.emptyList();
				return this;
			}

			public boolean hasCard() {
				return result.hasCard();
			}

			public PazaakMessage.ServerCardWrapper getCard() {
				return result.getCard();
			}

			public PazaakMessage.Builder setCard(PazaakMessage.ServerCardWrapper value) {
				// Accepts a card whether or not its required fields are set; the check comes only
				// at build time.
				if (value == null) {
					throw new NullPointerException();
				}
				result.hasCard = true;
				result.card_ = value;
				return this;
			}

			public PazaakMessage.Builder setCard(PazaakMessage.ServerCardWrapper.Builder builderForValue) {
				result.hasCard = true;
				// build() throws here if the card lacks required fields, and it also consumes
				// builderForValue.
				result.card_ = builderForValue.build();
				return this;
			}

			public PazaakMessage.Builder mergeCard(PazaakMessage.ServerCardWrapper value) {
				// When a real card is already set, fields are merged: cardId "x" with playedValue
				// 3, merged with playedValue 5 and toggled [1], gives "x", 5 and appends 1.
				// Otherwise value is stored as is.
				if (result.hasCard() && result.card_ != PazaakMessage.ServerCardWrapper.getDefaultInstance()) {
					result.card_ = PazaakMessage.ServerCardWrapper.newBuilder(result.card_).mergeFrom(value)
							.buildPartial();
				} else {
					result.card_ = value;
				}
				result.hasCard = true;
				return this;
			}

			public PazaakMessage.Builder clearCard() {
				// Restores the default-instance placeholder, so getCard still returns a non-null
				// empty card.
				result.hasCard = false;
				result.card_ = PazaakMessage.ServerCardWrapper.getDefaultInstance();
				return this;
			}

		}

		/**
		 * Carries a card identifier, a played value, a list of toggled values, and doubler and tie
		 * flags; all but the list are required.
		 */
		public static final class ServerCardWrapper extends GeneratedMessageLite {
			private ServerCardWrapper() {

				this.initFields();
			}

			private ServerCardWrapper(boolean noInit) {

			}

			private static final ServerCardWrapper defaultInstance;
			static {
				PazaakProtocol.internalForceInit();
				defaultInstance = new ServerCardWrapper(true);
				defaultInstance.initFields();
			}

			public static ServerCardWrapper getDefaultInstance() {
				return defaultInstance;
			}

			@Override
			public ServerCardWrapper getDefaultInstanceForType() {
				return defaultInstance;
			}

			public static final int CARD_ID_FIELD_NUMBER = 1;
			/**
			 * cardId_ is only counted as present once setCardId has run; the initial value alone
			 * does not satisfy isInitialized.
			 */
			private boolean hasCardId;
			private String cardId_ = "";

			public boolean hasCardId() {
				return hasCardId;
			}

			public String getCardId() {
				return cardId_;
			}

			public static final int PLAYED_VALUE_FIELD_NUMBER = 2;
			private boolean hasPlayedValue;
			private int playedValue_ = 0;

			public boolean hasPlayedValue() {
				return hasPlayedValue;
			}

			public int getPlayedValue() {
				return playedValue_;
			}

			public static final int TOGGLED_VALUE_FIELD_NUMBER = 3;
			/**
			 * Written unpacked, one tag per element, although mergeFrom accepts both forms.
			 */
			private List<Integer> toggledValue_ = Collections.emptyList();

			public List<Integer> getToggledValueList() {
				return toggledValue_;
			}

			public int getToggledValueCount() {
				return toggledValue_.size();
			}

			public int getToggledValue(int index) {
				return toggledValue_.get(index).intValue();
			}

			public static final int DOUBLER_FIELD_NUMBER = 4;
			private boolean hasDoubler;
			private boolean doubler_ = false;

			public boolean hasDoubler() {
				return hasDoubler;
			}

			public boolean getDoubler() {
				return doubler_;
			}

			public static final int TIE_FIELD_NUMBER = 5;
			private boolean hasTie;
			private boolean tie_ = false;

			public boolean hasTie() {
				return hasTie;
			}

			public boolean getTie() {
				return tie_;
			}

			/**
			 * Empty because every field gets its default where it is declared.
			 */
			private void initFields() {
			}

			@Override
			public final boolean isInitialized() {
				// All four presence flags must be set, while toggledValue may be empty. A card
				// with only cardId and playedValue fails, and so does any PazaakMessage holding
				// it.
				if (!hasCardId)
					return false;
				if (!hasPlayedValue)
					return false;
				if (!hasDoubler)
					return false;
				if (!hasTie)
					return false;
				return true;
			}

			@Override
			public void writeTo(CodedOutputStream output) throws java.io.IOException {
				getSerializedSize();
				if (hasCardId()) {
					output.writeString(1, getCardId());
				}
				if (hasPlayedValue()) {
					output.writeInt32(2, getPlayedValue());
				}
				for (int element : getToggledValueList()) {
					// Each element gets its own tag 24, unlike intVal in PazaakMessage.
					output.writeInt32(3, element);
				}
				if (hasDoubler()) {
					output.writeBool(4, getDoubler());
				}
				if (hasTie()) {
					output.writeBool(5, getTie());
				}
			}

			private int memoizedSerializedSize = -1;

			@Override
			public int getSerializedSize() {
				int size = memoizedSerializedSize;
				if (size != -1)
					return size;

				size = 0;
				if (hasCardId()) {
					size += CodedOutputStream.computeStringSize(1, getCardId());
				}
				if (hasPlayedValue()) {
					size += CodedOutputStream.computeInt32Size(2, getPlayedValue());
				}
				{
					int dataSize = 0;
					for (int element : getToggledValueList()) {
						dataSize += CodedOutputStream.computeInt32SizeNoTag(element);
					}
					size += dataSize;
					// One tag byte per element because the list is unpacked: [2, -1] gives 1 + 10
					// data bytes plus 2 tag bytes, 13 in all.
					size += 1 * getToggledValueList().size();
				}
				if (hasDoubler()) {
					size += CodedOutputStream.computeBoolSize(4, getDoubler());
				}
				if (hasTie()) {
					size += CodedOutputStream.computeBoolSize(5, getTie());
				}
				memoizedSerializedSize = size;
				return size;
			}

			/**
			 * Parses a standalone card; buildParsed throws InvalidProtocolBufferException unless
			 * all four required fields appeared.
			 */
			public static PazaakMessage.ServerCardWrapper parseFrom(ByteString data)
					throws InvalidProtocolBufferException {
				return newBuilder().mergeFrom(data).buildParsed();
			}

			public static PazaakMessage.ServerCardWrapper parseFrom(ByteString data,
					ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
				return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
			}

			public static PazaakMessage.ServerCardWrapper parseFrom(byte[] data)
					throws InvalidProtocolBufferException {
				return newBuilder().mergeFrom(data).buildParsed();
			}

			public static PazaakMessage.ServerCardWrapper parseFrom(byte[] data,
					ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
				return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
			}

			public static PazaakMessage.ServerCardWrapper parseFrom(InputStream input) throws java.io.IOException {
				return newBuilder().mergeFrom(input).buildParsed();
			}

			public static PazaakMessage.ServerCardWrapper parseFrom(InputStream input,
					ExtensionRegistryLite extensionRegistry) throws java.io.IOException {
				return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
			}

			public static PazaakMessage.ServerCardWrapper parseDelimitedFrom(InputStream input) throws IOException {
				PazaakMessage.ServerCardWrapper.Builder builder = newBuilder();
				if (builder.mergeDelimitedFrom(input)) {
					return builder.buildParsed();
				} else {
					return null;
				}
			}

			public static PazaakMessage.ServerCardWrapper parseDelimitedFrom(InputStream input,
					ExtensionRegistryLite extensionRegistry) throws IOException {
				PazaakMessage.ServerCardWrapper.Builder builder = newBuilder();
				if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
					return builder.buildParsed();
				} else {
					return null;
				}
			}

			public static PazaakMessage.ServerCardWrapper parseFrom(CodedInputStream input)
					throws java.io.IOException {
				return newBuilder().mergeFrom(input).buildParsed();
			}

			public static PazaakMessage.ServerCardWrapper parseFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry) throws java.io.IOException {
				return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
			}

			public static PazaakMessage.ServerCardWrapper.Builder newBuilder() {
				return PazaakMessage.ServerCardWrapper.Builder.create();
			}

			@Override
			public PazaakMessage.ServerCardWrapper.Builder newBuilderForType() {
				return newBuilder();
			}

			public static PazaakMessage.ServerCardWrapper.Builder newBuilder(
					PazaakMessage.ServerCardWrapper prototype) {
				return newBuilder().mergeFrom(prototype);
			}

			@Override
			public PazaakMessage.ServerCardWrapper.Builder toBuilder() {
				return newBuilder(this);
			}

			public static final class Builder extends
					GeneratedMessageLite.Builder<PazaakMessage.ServerCardWrapper, PazaakMessage.ServerCardWrapper.Builder> {
				private PazaakMessage.ServerCardWrapper result;

				private Builder() {
				}

				private static PazaakMessage.ServerCardWrapper.Builder create() {
					PazaakMessage.ServerCardWrapper.Builder builder = new PazaakMessage.ServerCardWrapper.Builder();
					builder.result = new PazaakMessage.ServerCardWrapper();
					return builder;
				}

				@Override
				protected PazaakMessage.ServerCardWrapper internalGetResult() {
					return result;
				}

				@Override
				public PazaakMessage.ServerCardWrapper.Builder clear() {
					if (result == null) {
						throw new IllegalStateException("Cannot call clear() after build().");
					}
					result = new PazaakMessage.ServerCardWrapper();
					return this;
				}

				@Override
				public PazaakMessage.ServerCardWrapper.Builder clone() {
					return create().mergeFrom(result);
				}

				@Override
				public PazaakMessage.ServerCardWrapper getDefaultInstanceForType() {
					return PazaakMessage.ServerCardWrapper.getDefaultInstance();
				}

				@Override
				public boolean isInitialized() {
					return result.isInitialized();
				}

				@Override
				public PazaakMessage.ServerCardWrapper build() {
					if (result != null && !isInitialized()) {
						throw newUninitializedMessageException(result);
					}
					return buildPartial();
				}

				private PazaakMessage.ServerCardWrapper buildParsed() throws InvalidProtocolBufferException {
					if (!isInitialized()) {
						throw newUninitializedMessageException(result).asInvalidProtocolBufferException();
					}
					return buildPartial();
				}

				@Override
				public PazaakMessage.ServerCardWrapper buildPartial() {
					if (result == null) {
						throw new IllegalStateException("build() has already been called on this Builder.");
					}
					// Only toggledValue_ needs wrapping, since it is this message's only list.
					if (result.toggledValue_ != Collections.EMPTY_LIST) {
						result.toggledValue_ = Collections.unmodifiableList(result.toggledValue_);
					}
					PazaakMessage.ServerCardWrapper returnMe = result;
					result = null;
					return returnMe;
				}

				@Override
				public PazaakMessage.ServerCardWrapper.Builder mergeFrom(PazaakMessage.ServerCardWrapper other) {
					// Set scalars overwrite and toggled values append, so merging [1] into [2]
					// gives [2, 1].
					if (other == PazaakMessage.ServerCardWrapper.getDefaultInstance())
						return this;
					if (other.hasCardId()) {
						setCardId(other.getCardId());
					}
					if (other.hasPlayedValue()) {
						setPlayedValue(other.getPlayedValue());
					}
					if (!other.toggledValue_.isEmpty()) {
						if (result.toggledValue_.isEmpty()) {
							result.toggledValue_ = new ArrayList<Integer>();
						}
						result.toggledValue_.addAll(other.toggledValue_);
					}
					if (other.hasDoubler()) {
						setDoubler(other.getDoubler());
					}
					if (other.hasTie()) {
						setTie(other.getTie());
					}
					return this;
				}

				@Override
				public PazaakMessage.ServerCardWrapper.Builder mergeFrom(CodedInputStream input,
						ExtensionRegistryLite extensionRegistry) throws IOException {
					// Tags: 10 is cardId, 16 playedValue, 24 and 26 toggled values (unpacked and
					// packed), 32 doubler and 40 tie; for a repeated scalar tag the last
					// occurrence wins.
					while (true) {
						int tag = input.readTag();
						switch (tag) {
						case 0:
							return this;
						default: {
							if (!parseUnknownField(input, extensionRegistry, tag)) {
								return this;
							}
							break;
						}
						case 10: {
							setCardId(input.readString());
							break;
						}
						case 16: {
							setPlayedValue(input.readInt32());
							break;
						}
						case 24: {
							addToggledValue(input.readInt32());
							break;
						}
						case 26: {
							int length = input.readRawVarint32();
							int limit = input.pushLimit(length);
							while (input.getBytesUntilLimit() > 0) {
								addToggledValue(input.readInt32());
							}
							input.popLimit(limit);
							break;
						}
						case 32: {
							setDoubler(input.readBool());
							break;
						}
						case 40: {
							setTie(input.readBool());
							break;
						}
						}
					}
				}

				public boolean hasCardId() {
					return result.hasCardId();
				}

				public String getCardId() {
					return result.getCardId();
				}

				public PazaakMessage.ServerCardWrapper.Builder setCardId(String value) {
					if (value == null) {
						throw new NullPointerException();
					}
					result.hasCardId = true;
					result.cardId_ = value;
					return this;
				}

				public PazaakMessage.ServerCardWrapper.Builder clearCardId() {
					result.hasCardId = false;
					// Resets to the default instance's value and clears the flag, so hasCardId
					// becomes false.
					result.cardId_ = getDefaultInstance().getCardId();
					return this;
				}

				public boolean hasPlayedValue() {
					return result.hasPlayedValue();
				}

				public int getPlayedValue() {
					return result.getPlayedValue();
				}

				public PazaakMessage.ServerCardWrapper.Builder setPlayedValue(int value) {
					// Any int is accepted; a negative value is encoded as a ten-byte varint.
					result.hasPlayedValue = true;
					result.playedValue_ = value;
					return this;
				}

				public PazaakMessage.ServerCardWrapper.Builder clearPlayedValue() {
					result.hasPlayedValue = false;
					result.playedValue_ = 0;
					return this;
				}

				public List<Integer> getToggledValueList() {
					return Collections.unmodifiableList(result.toggledValue_);
				}

				public int getToggledValueCount() {
					return result.getToggledValueCount();
				}

				public int getToggledValue(int index) {
					return result.getToggledValue(index);
				}

				public PazaakMessage.ServerCardWrapper.Builder setToggledValue(int index, int value) {
					result.toggledValue_.set(index, value);
					return this;
				}

				public PazaakMessage.ServerCardWrapper.Builder addToggledValue(int value) {
					if (result.toggledValue_.isEmpty()) {
						result.toggledValue_ = new ArrayList<Integer>();
					}
					result.toggledValue_.add(value);
					return this;
				}

				public PazaakMessage.ServerCardWrapper.Builder addAllToggledValue(Iterable<? extends Integer> values) {
					if (result.toggledValue_.isEmpty()) {
						result.toggledValue_ = new ArrayList<Integer>();
					}
					super.addAll(values, result.toggledValue_);
					return this;
				}

				public PazaakMessage.ServerCardWrapper.Builder clearToggledValue() {
					result.toggledValue_ = Collections.emptyList();
					return this;
				}

				public boolean hasDoubler() {
					return result.hasDoubler();
				}

				public boolean getDoubler() {
					return result.getDoubler();
				}

				public PazaakMessage.ServerCardWrapper.Builder setDoubler(boolean value) {
					// The flag is set even for false, so false still counts toward isInitialized
					// and is written.
					result.hasDoubler = true;
					result.doubler_ = value;
					return this;
				}

				public PazaakMessage.ServerCardWrapper.Builder clearDoubler() {
					result.hasDoubler = false;
					result.doubler_ = false;
					return this;
				}

				public boolean hasTie() {
					return result.hasTie();
				}

				public boolean getTie() {
					return result.getTie();
				}

				public PazaakMessage.ServerCardWrapper.Builder setTie(boolean value) {
					// As with doubler, an explicit false still satisfies the required-field check
					// and is written.
					result.hasTie = true;
					result.tie_ = value;
					return this;
				}

				public PazaakMessage.ServerCardWrapper.Builder clearTie() {
					result.hasTie = false;
					result.tie_ = false;
					return this;
				}

			}

		}

	}

	/**
	 * Has an empty body; both static blocks call it first, which guarantees this outer class is
	 * initialized before their default instances are built.
	 */
	public static void internalForceInit() {
	}
}
