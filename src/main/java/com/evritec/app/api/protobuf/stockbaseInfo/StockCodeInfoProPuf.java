package com.evritec.app.api.protobuf.stockbaseInfo;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.SingleFieldBuilder;
import com.google.protobuf.UnknownFieldSet;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StockCodeInfoProPuf
{
	private static Descriptors.FileDescriptor descriptor;
	private static final Descriptors.Descriptor internal_static_way7BaseApi_QueryStockBaseInfoReq_descriptor;
	private static GeneratedMessage.FieldAccessorTable internal_static_way7BaseApi_QueryStockBaseInfoReq_fieldAccessorTable;
	private static final Descriptors.Descriptor internal_static_way7BaseApi_StockBaseInfo_descriptor;
	private static GeneratedMessage.FieldAccessorTable internal_static_way7BaseApi_StockBaseInfo_fieldAccessorTable;
	private static final Descriptors.Descriptor internal_static_way7BaseApi_QueryStockBaseInfoResp_descriptor;
	private static GeneratedMessage.FieldAccessorTable internal_static_way7BaseApi_QueryStockBaseInfoResp_fieldAccessorTable;

	// Builds the file descriptor from the serialized .proto definition and resolves the message descriptors.
	static
	{
		String[] descriptorData = {"\n\u0013StockBaseInfo.proto\u0012\u000bway7BaseApi\u001a\u0013BaseAgreement.proto\"O\n\u0015QueryStockBaseInfoReq\u0012%\n\u0007request\u0018\u0001 \u0002(\u000b2\u0014.way7BaseApi.Request\u0012\u000f\n\u0007version\u0018\u0002 \u0002(\t\"\u00d9\u0001\n\rStockBaseInfo\u0012\u0011\n\tstockCode\u0018\u0001 \u0002(\t\u0012\u0011\n\tstockName\u0018\u0002 \u0001(\t\u0012\u0019\n\u0011stockPingYinshort\u0018\u0003 \u0001(\t\u0012'\n\bexchange\u0018\u0004 \u0002(\u000e2\u0015.way7BaseApi.Exchange\u00120\n\u0006status\u0018\u0005 \u0001(\u000e2\u0018.way7BaseApi.StockStatus:\u0006normal\u0012,\n\tstockType\u0018\u0006 \u0001(\u000e2\u0016.way7BaseApi.StockType:\u0001A\"}\n\u0016QueryStockBaseInfoResp\u0012'\n\bresponse\u0018\u0001 \u0002(\u000b",
				"2\u0015.way7BaseApi.Response\u0012)\n\u0005infos\u0018\u0002 \u0003(\u000b2\u001a.way7BaseApi.StockBaseInfo\u0012\u000f\n\u0007version\u0018\u0003 \u0002(\t*4\n\u000bStockStatus\u0012\n\n\u0006normal\u0010\0\u0012\r\n\tsuspended\u0010\u0001\u0012\n\n\u0006delist\u0010\u0002*\u001a\n\bExchange\u0012\u0006\n\u0002SZ\u0010\0\u0012\u0006\n\u0002SH\u0010\u0001B>\n'com.way7.app.api.protobuf.stockbaseInfoB\u0013StockCodeInfoProPuf"};
		Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner()
		{
			public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root)
			{
				StockCodeInfoProPuf.descriptor = root;
				return null;
			}
		};
		Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[] { BaseAgreementProPuf.getDescriptor() }, assigner);
		internal_static_way7BaseApi_QueryStockBaseInfoReq_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(0);
		internal_static_way7BaseApi_QueryStockBaseInfoReq_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_way7BaseApi_QueryStockBaseInfoReq_descriptor, new String[] { "Request", "Version" });
		internal_static_way7BaseApi_StockBaseInfo_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(1);
		internal_static_way7BaseApi_StockBaseInfo_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_way7BaseApi_StockBaseInfo_descriptor, new String[] { "StockCode", "StockName", "StockPingYinshort", "Exchange", "Status", "StockType" });
		internal_static_way7BaseApi_QueryStockBaseInfoResp_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(2);
		internal_static_way7BaseApi_QueryStockBaseInfoResp_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_way7BaseApi_QueryStockBaseInfoResp_descriptor, new String[] { "Response", "Infos", "Version" });
		BaseAgreementProPuf.getDescriptor();
	}

	private StockCodeInfoProPuf()
	{
	}

	public static Descriptors.FileDescriptor getDescriptor()
	{
		return descriptor;
	}

	public static final class QueryStockBaseInfoReq extends GeneratedMessage implements StockCodeInfoProPuf.QueryStockBaseInfoReqOrBuilder
	{
		private static final long serialVersionUID = 0L;
		public static Parser<QueryStockBaseInfoReq> PARSER = new AbstractParser<QueryStockBaseInfoReq>()
		{
			public QueryStockBaseInfoReq parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
			{
				return new QueryStockBaseInfoReq(input, extensionRegistry);
			}
		};
		private static final QueryStockBaseInfoReq defaultInstance = new QueryStockBaseInfoReq(true);
		private final UnknownFieldSet unknownFields;
		private int bitField0_;
		public static final int REQUEST_FIELD_NUMBER = 1;
		private BaseAgreementProPuf.Request request_;
		public static final int VERSION_FIELD_NUMBER = 2;
		private Object version_;
		private byte memoizedIsInitialized = -1;
		private int memoizedSerializedSize = -1;

		public Message.Builder toBuilder()
		{
			return toBuilder_2();
		}

		private QueryStockBaseInfoReq(GeneratedMessage.Builder<?> builder)
		{
			super(builder);
			this.unknownFields = builder.getUnknownFields();
		}

		private QueryStockBaseInfoReq(boolean noInit)
		{
			this.unknownFields = UnknownFieldSet.getDefaultInstance();
		}

		public static QueryStockBaseInfoReq getDefaultInstance()
		{
			return defaultInstance;
		}

		public QueryStockBaseInfoReq getDefaultInstanceForType()
		{
			return defaultInstance;
		}

		public final UnknownFieldSet getUnknownFields()
		{
			return this.unknownFields;
		}

		private QueryStockBaseInfoReq(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
		{
			initFields();
			UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
			boolean done = false;
			try
			{
				while (!(done))
				{
					int tag = input.readTag();
					switch (tag)
					{
					case 0:
						done = true;
						break;
					case 10:
						BaseAgreementProPuf.Request.Builder subBuilder = null;
						if ((this.bitField0_ & 0x1) == 1)
						{
							subBuilder = this.request_.toBuilder();
						}
						this.request_ = input.readMessage(BaseAgreementProPuf.Request.PARSER, extensionRegistry);
						if (subBuilder != null)
						{
							subBuilder.mergeFrom(this.request_);
							this.request_ = subBuilder.buildPartial();
						}
						this.bitField0_ |= 1;
						break;
					case 18:
						ByteString bs = input.readBytes();
						this.bitField0_ |= 2;
						this.version_ = bs;
						break;
					default:
						if (!(parseUnknownField(input, unknownFields, extensionRegistry, tag)))
						{
							done = true;
						}
					}
				}
			}
			catch (InvalidProtocolBufferException e)
			{
				throw e.setUnfinishedMessage(this);
			}
			catch (IOException e)
			{
				throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
			}
			finally
			{
				this.unknownFields = unknownFields.build();
				makeExtensionsImmutable();
			}
		}

		public static final Descriptors.Descriptor getDescriptor()
		{
			return StockCodeInfoProPuf.internal_static_way7BaseApi_QueryStockBaseInfoReq_descriptor;
		}

		protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
		{
			return StockCodeInfoProPuf.internal_static_way7BaseApi_QueryStockBaseInfoReq_fieldAccessorTable.ensureFieldAccessorsInitialized(QueryStockBaseInfoReq.class, QueryStockBaseInfoReq.Builder.class);
		}

		public Parser<QueryStockBaseInfoReq> getParserForType()
		{
			return PARSER;
		}

		public boolean hasRequest()
		{
			return ((this.bitField0_ & 0x1) == 1);
		}

		public BaseAgreementProPuf.Request getRequest()
		{
			return this.request_;
		}

		public BaseAgreementProPuf.RequestOrBuilder getRequestOrBuilder()
		{
			return this.request_;
		}

		public boolean hasVersion()
		{
			return ((this.bitField0_ & 0x2) == 2);
		}

		public String getVersion()
		{
			Object ref = this.version_;
			if (ref instanceof String)
			{
				return ((String) ref);
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			if (bs.isValidUtf8())
			{
				this.version_ = s;
			}
			return s;
		}

		public ByteString getVersionBytes()
		{
			Object ref = this.version_;
			if (ref instanceof String)
			{
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.version_ = b;
				return b;
			}
			return ((ByteString) ref);
		}

		private void initFields()
		{
			this.request_ = BaseAgreementProPuf.Request.getDefaultInstance();
			this.version_ = "";
		}

		public final boolean isInitialized()
		{
			byte isInitialized = this.memoizedIsInitialized;
			if (isInitialized == 1)
				return true;
			if (isInitialized == 0)
				return false;

			if (!(hasRequest()))
			{
				this.memoizedIsInitialized = 0;
				return false;
			}
			if (!(hasVersion()))
			{
				this.memoizedIsInitialized = 0;
				return false;
			}
			if (!(getRequest().isInitialized()))
			{
				this.memoizedIsInitialized = 0;
				return false;
			}
			this.memoizedIsInitialized = 1;
			return true;
		}

		public void writeTo(CodedOutputStream output) throws IOException
		{
			getSerializedSize();
			if ((this.bitField0_ & 0x1) == 1)
			{
				output.writeMessage(1, this.request_);
			}
			if ((this.bitField0_ & 0x2) == 2)
			{
				output.writeBytes(2, getVersionBytes());
			}
			getUnknownFields().writeTo(output);
		}

		public int getSerializedSize()
		{
			int size = this.memoizedSerializedSize;
			if (size != -1)
			{
				return size;
			}
			size = 0;
			if ((this.bitField0_ & 0x1) == 1)
			{
				size += CodedOutputStream.computeMessageSize(1, this.request_);
			}
			if ((this.bitField0_ & 0x2) == 2)
			{
				size += CodedOutputStream.computeBytesSize(2, getVersionBytes());
			}
			size += getUnknownFields().getSerializedSize();
			this.memoizedSerializedSize = size;
			return size;
		}

		protected Object writeReplace() throws ObjectStreamException
		{
			return super.writeReplace();
		}

		public static QueryStockBaseInfoReq parseFrom(ByteString data) throws InvalidProtocolBufferException
		{
			return PARSER.parseFrom(data);
		}

		public static QueryStockBaseInfoReq parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
		{
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static QueryStockBaseInfoReq parseFrom(byte[] data) throws InvalidProtocolBufferException
		{
			return PARSER.parseFrom(data);
		}

		public static QueryStockBaseInfoReq parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
		{
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static QueryStockBaseInfoReq parseFrom(InputStream input) throws IOException
		{
			return PARSER.parseFrom(input);
		}

		public static QueryStockBaseInfoReq parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
		{
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static QueryStockBaseInfoReq parseDelimitedFrom(InputStream input) throws IOException
		{
			return PARSER.parseDelimitedFrom(input);
		}

		public static QueryStockBaseInfoReq parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
		{
			return PARSER.parseDelimitedFrom(input, extensionRegistry);
		}

		public static QueryStockBaseInfoReq parseFrom(CodedInputStream input) throws IOException
		{
			return PARSER.parseFrom(input);
		}

		public static QueryStockBaseInfoReq parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
		{
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static Builder newBuilder()
		{
			return Builder.create();
		}

		public Builder newBuilderForType()
		{
			return newBuilder();
		}

		public static Builder newBuilder(QueryStockBaseInfoReq prototype)
		{
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder_2()
		{
			return newBuilder(this);
		}

		protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent)
		{
			Builder builder = new Builder(parent);
			return builder;
		}

		static
		{
			defaultInstance.initFields();
		}

		public static final class Builder extends GeneratedMessage.Builder<StockCodeInfoProPuf.QueryStockBaseInfoReq.Builder> implements StockCodeInfoProPuf.QueryStockBaseInfoReqOrBuilder
		{
			private int bitField0_;
			private BaseAgreementProPuf.Request request_;
			private com.google.protobuf.SingleFieldBuilderV3<BaseAgreementProPuf.Request, BaseAgreementProPuf.Request.Builder, BaseAgreementProPuf.RequestOrBuilder> requestBuilder_;
			private Object version_;

			public static final Descriptors.Descriptor getDescriptor()
			{
				return StockCodeInfoProPuf.internal_static_way7BaseApi_QueryStockBaseInfoReq_descriptor;
			}

			protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
			{
				return StockCodeInfoProPuf.internal_static_way7BaseApi_QueryStockBaseInfoReq_fieldAccessorTable.ensureFieldAccessorsInitialized(QueryStockBaseInfoReq.class, QueryStockBaseInfoReq.Builder.class);
			}

			private Builder()
			{
				this.request_ = BaseAgreementProPuf.Request.getDefaultInstance();
				this.version_ = "";
				maybeForceBuilderInitialization();
			}

			private Builder(GeneratedMessage.BuilderParent parent)
			{
				super(parent);

				this.request_ = BaseAgreementProPuf.Request.getDefaultInstance();

				this.version_ = "";

				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization()
			{
				if (GeneratedMessage.alwaysUseFieldBuilders)
					getRequestFieldBuilder();
			}

			private static Builder create() {
				return new Builder();
			}

			public Builder clear()
			{
				super.clear();
				if (this.requestBuilder_ == null)
				{
					this.request_ = BaseAgreementProPuf.Request.getDefaultInstance();
				}
				else
				{
					this.requestBuilder_.clear();
				}
				this.bitField0_ &= -2;
				this.version_ = "";
				this.bitField0_ &= -3;
				return this;
			}

			public Builder clone()
			{
				return create().mergeFrom(buildPartial());
			}

			public Descriptors.Descriptor getDescriptorForType()
			{
				return StockCodeInfoProPuf.internal_static_way7BaseApi_QueryStockBaseInfoReq_descriptor;
			}

			public StockCodeInfoProPuf.QueryStockBaseInfoReq getDefaultInstanceForType()
			{
				return StockCodeInfoProPuf.QueryStockBaseInfoReq.getDefaultInstance();
			}

			public StockCodeInfoProPuf.QueryStockBaseInfoReq build()
			{
				StockCodeInfoProPuf.QueryStockBaseInfoReq result = buildPartial();
				if (!(result.isInitialized()))
				{
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			public StockCodeInfoProPuf.QueryStockBaseInfoReq buildPartial()
			{
				StockCodeInfoProPuf.QueryStockBaseInfoReq result = new StockCodeInfoProPuf.QueryStockBaseInfoReq(this);
				int from_bitField0_ = this.bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 0x1) == 1)
				{
					to_bitField0_ |= 1;
				}
				if (this.requestBuilder_ == null)
				{
					result.request_ = this.request_;
				}
				else
				{
					result.request_ = this.requestBuilder_.build();
				}
				if ((from_bitField0_ & 0x2) == 2)
				{
					to_bitField0_ |= 2;
				}
				result.version_ = this.version_;
				result.bitField0_ = to_bitField0_;
				onBuilt();
				return result;
			}

			public Builder mergeFrom(Message other)
			{
				if (other instanceof StockCodeInfoProPuf.QueryStockBaseInfoReq)
				{
					return mergeFrom((StockCodeInfoProPuf.QueryStockBaseInfoReq) other);
				}
				super.mergeFrom(other);
				return this;
			}

			public Builder mergeFrom(StockCodeInfoProPuf.QueryStockBaseInfoReq other)
			{
				if (other == StockCodeInfoProPuf.QueryStockBaseInfoReq.getDefaultInstance())
					return this;
				if (other.hasRequest())
				{
					mergeRequest(other.getRequest());
				}
				if (other.hasVersion())
				{
					this.bitField0_ |= 2;
					this.version_ = other.version_;
					onChanged();
				}
				mergeUnknownFields(other.getUnknownFields());
				return this;
			}

			public final boolean isInitialized()
			{
				if (!(hasRequest()))
				{
					return false;
				}
				if (!(hasVersion()))
				{
					return false;
				}
				if (!(getRequest().isInitialized()))
				{
					return false;
				}

				return true;
			}

			public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
			{
				StockCodeInfoProPuf.QueryStockBaseInfoReq parsedMessage = null;
				try
				{
					parsedMessage = StockCodeInfoProPuf.QueryStockBaseInfoReq.PARSER.parsePartialFrom(input, extensionRegistry);
				}
				catch (InvalidProtocolBufferException e)
				{
					parsedMessage = (StockCodeInfoProPuf.QueryStockBaseInfoReq) e.getUnfinishedMessage();
					throw e;
				}
				finally
				{
					if (parsedMessage != null)
					{
						mergeFrom(parsedMessage);
					}
				}
				return this;
			}

			public boolean hasRequest()
			{
				return ((this.bitField0_ & 0x1) == 1);
			}

			public BaseAgreementProPuf.Request getRequest()
			{
				if (this.requestBuilder_ == null)
				{
					return this.request_;
				}
				return this.requestBuilder_.getMessage();
			}

			public Builder setRequest(BaseAgreementProPuf.Request value)
			{
				if (this.requestBuilder_ == null)
				{
					if (value == null)
					{
						throw new NullPointerException();
					}
					this.request_ = value;
					onChanged();
				}
				else
				{
					this.requestBuilder_.setMessage(value);
				}
				this.bitField0_ |= 1;
				return this;
			}

			public Builder setRequest(BaseAgreementProPuf.Request.Builder builderForValue)
			{
				if (this.requestBuilder_ == null)
				{
					this.request_ = builderForValue.build();
					onChanged();
				}
				else
				{
					this.requestBuilder_.setMessage(builderForValue.build());
				}
				this.bitField0_ |= 1;
				return this;
			}

			public Builder mergeRequest(BaseAgreementProPuf.Request value)
			{
				if (this.requestBuilder_ == null)
				{
					if (((this.bitField0_ & 0x1) == 1) && (this.request_ != BaseAgreementProPuf.Request.getDefaultInstance()))
					{
						this.request_ = BaseAgreementProPuf.Request.newBuilder(this.request_).mergeFrom(value).buildPartial();
					}
					else
					{
						this.request_ = value;
					}

					onChanged();
				}
				else
				{
					this.requestBuilder_.mergeFrom(value);
				}
				this.bitField0_ |= 1;
				return this;
			}

			public Builder clearRequest()
			{
				if (this.requestBuilder_ == null)
				{
					this.request_ = BaseAgreementProPuf.Request.getDefaultInstance();
					onChanged();
				}
				else
				{
					this.requestBuilder_.clear();
				}
				this.bitField0_ &= -2;
				return this;
			}

			public BaseAgreementProPuf.Request.Builder getRequestBuilder()
			{
				this.bitField0_ |= 1;
				onChanged();
				return ((BaseAgreementProPuf.Request.Builder) getRequestFieldBuilder().getBuilder());
			}

			public BaseAgreementProPuf.RequestOrBuilder getRequestOrBuilder()
			{
				if (this.requestBuilder_ != null)
				{
					return this.requestBuilder_.getMessageOrBuilder();
				}
				return this.request_;
			}

			private com.google.protobuf.SingleFieldBuilderV3<BaseAgreementProPuf.Request, BaseAgreementProPuf.Request.Builder, BaseAgreementProPuf.RequestOrBuilder> getRequestFieldBuilder()
			{
				if (this.requestBuilder_ == null)
				{
					this.requestBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<>(getRequest(), getParentForChildren(), isClean());

					this.request_ = null;
				}
				return this.requestBuilder_;
			}

			public boolean hasVersion()
			{
				return ((this.bitField0_ & 0x2) == 2);
			}

			public String getVersion()
			{
				Object ref = this.version_;
				if (!(ref instanceof String))
				{
					ByteString bs = (ByteString) ref;
					String s = bs.toStringUtf8();
					if (bs.isValidUtf8())
					{
						this.version_ = s;
					}
					return s;
				}
				return ((String) ref);
			}

			public ByteString getVersionBytes()
			{
				Object ref = this.version_;
				if (ref instanceof String)
				{
					ByteString b = ByteString.copyFromUtf8((String) ref);
					this.version_ = b;
					return b;
				}
				return ((ByteString) ref);
			}

			public Builder setVersion(String value)
			{
				if (value == null)
				{
					throw new NullPointerException();
				}
				this.bitField0_ |= 2;
				this.version_ = value;
				onChanged();
				return this;
			}

			public Builder clearVersion()
			{
				this.bitField0_ &= -3;
				this.version_ = StockCodeInfoProPuf.QueryStockBaseInfoReq.getDefaultInstance().getVersion();
				onChanged();
				return this;
			}

			public Builder setVersionBytes(ByteString value)
			{
				if (value == null)
				{
					throw new NullPointerException();
				}
				this.bitField0_ |= 2;
				this.version_ = value;
				onChanged();
				return this;
			}
		}
	}

	public static enum Exchange
			implements ProtocolMessageEnum
	{
		SZ(0, 0), 
		SH(1, 1);

		public static final int SZ_VALUE = 0;
		public static final int SH_VALUE = 1;
		private static Internal.EnumLiteMap<Exchange> internalValueMap = new Internal.EnumLiteMap<Exchange>()
		{
			public StockCodeInfoProPuf.Exchange findValueByNumber(int number)
			{
				return StockCodeInfoProPuf.Exchange.valueOf(number);
			}
		};

		private static final Exchange[] VALUES = values();
		private final int index;
		private final int value;

		public final int getNumber()
		{
			return this.value;
		}

		public static Exchange valueOf(int value)
		{
			switch (value)
			{
			case 0:
				return SZ;
			case 1:
				return SH;
			}
			return null;
		}

		public static Internal.EnumLiteMap<Exchange> internalGetValueMap()
		{
			return internalValueMap;
		}

		public final Descriptors.EnumValueDescriptor getValueDescriptor()
		{
			return ((Descriptors.EnumValueDescriptor) getDescriptor().getValues().get(this.index));
		}

		public final Descriptors.EnumDescriptor getDescriptorForType()
		{
			return getDescriptor();
		}

		public static final Descriptors.EnumDescriptor getDescriptor()
		{
			return ((Descriptors.EnumDescriptor) StockCodeInfoProPuf.getDescriptor().getEnumTypes().get(1));
		}

		public static Exchange valueOf(Descriptors.EnumValueDescriptor desc)
		{
			if (desc.getType() != getDescriptor())
			{
				throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
			}

			return VALUES[desc.getIndex()];
		}

		private Exchange(int index, int value)
		{
			this.index = index;
			this.value = value;
		}
	}

	public static final class StockBaseInfo extends GeneratedMessage
			implements StockCodeInfoProPuf.StockBaseInfoOrBuilder
	{
		private static final long serialVersionUID = 0L;
		public static Parser<StockBaseInfo> PARSER = new AbstractParser<StockBaseInfo>()
		{
			public StockBaseInfo parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
			{
				return new StockBaseInfo(input, extensionRegistry);
			}
		};
		private static final StockBaseInfo defaultInstance = new StockBaseInfo(true);
		private final UnknownFieldSet unknownFields;
		private int bitField0_;
		public static final int STOCKCODE_FIELD_NUMBER = 1;
		private Object stockCode_;
		public static final int STOCKNAME_FIELD_NUMBER = 2;
		private Object stockName_;
		public static final int STOCKPINGYINSHORT_FIELD_NUMBER = 3;
		private Object stockPingYinshort_;
		public static final int EXCHANGE_FIELD_NUMBER = 4;
		private StockCodeInfoProPuf.Exchange exchange_;
		public static final int STATUS_FIELD_NUMBER = 5;
		private StockCodeInfoProPuf.StockStatus status_;
		public static final int STOCKTYPE_FIELD_NUMBER = 6;
		private BaseAgreementProPuf.StockType stockType_;
		private byte memoizedIsInitialized = -1;
		private int memoizedSerializedSize = -1;

		public Message.Builder toBuilder()
		{
			return toBuilder_2();
		}

		private StockBaseInfo(GeneratedMessage.Builder<?> builder)
		{
			super(builder);
			this.unknownFields = builder.getUnknownFields();
		}

		private StockBaseInfo(boolean noInit)
		{
			this.unknownFields = UnknownFieldSet.getDefaultInstance();
		}

		public static StockBaseInfo getDefaultInstance()
		{
			return defaultInstance;
		}

		public StockBaseInfo getDefaultInstanceForType()
		{
			return defaultInstance;
		}

		public final UnknownFieldSet getUnknownFields()
		{
			return this.unknownFields;
		}

		private StockBaseInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
		{
			initFields();
			UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
			boolean done = false;
			try
			{
				while (!(done))
				{
					int tag = input.readTag();
					switch (tag)
					{
					case 0:
						done = true;
						break;
					case 10:
					{
						ByteString bs = input.readBytes();
						this.bitField0_ |= 1;
						this.stockCode_ = bs;
						break;
					}
					case 18:
					{
						ByteString bs = input.readBytes();
						this.bitField0_ |= 2;
						this.stockName_ = bs;
						break;
					}
					case 26:
					{
						ByteString bs = input.readBytes();
						this.bitField0_ |= 4;
						this.stockPingYinshort_ = bs;
						break;
					}
					case 32:
					{
						int rawValue = input.readEnum();
						StockCodeInfoProPuf.Exchange value = StockCodeInfoProPuf.Exchange.valueOf(rawValue);
						if (value == null)
						{
							unknownFields.mergeVarintField(4, rawValue);
						}
						else
						{
							this.bitField0_ |= 8;
							this.exchange_ = value;
						}
						break;
					}
					case 40:
					{
						int rawValue = input.readEnum();
						StockCodeInfoProPuf.StockStatus value = StockCodeInfoProPuf.StockStatus.valueOf(rawValue);
						if (value == null)
						{
							unknownFields.mergeVarintField(5, rawValue);
						}
						else
						{
							this.bitField0_ |= 16;
							this.status_ = value;
						}
						break;
					}
					case 48:
					{
						int rawValue = input.readEnum();
						BaseAgreementProPuf.StockType value = BaseAgreementProPuf.StockType.valueOf(rawValue);
						if (value == null)
						{
							unknownFields.mergeVarintField(6, rawValue);
						}
						else
						{
							this.bitField0_ |= 32;
							this.stockType_ = value;
						}
						break;
					}
					default:
						if (!(parseUnknownField(input, unknownFields, extensionRegistry, tag)))
						{
							done = true;
						}
					}
				}
			}
			catch (InvalidProtocolBufferException e)
			{
				throw e.setUnfinishedMessage(this);
			}
			catch (IOException e)
			{
				throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
			}
			finally
			{
				this.unknownFields = unknownFields.build();
				makeExtensionsImmutable();
			}
		}

		public static final Descriptors.Descriptor getDescriptor()
		{
			return StockCodeInfoProPuf.internal_static_way7BaseApi_StockBaseInfo_descriptor;
		}

		protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
		{
			return StockCodeInfoProPuf.internal_static_way7BaseApi_StockBaseInfo_fieldAccessorTable.ensureFieldAccessorsInitialized(StockBaseInfo.class, StockBaseInfo.Builder.class);
		}

		public Parser<StockBaseInfo> getParserForType()
		{
			return PARSER;
		}

		public boolean hasStockCode()
		{
			return ((this.bitField0_ & 0x1) == 1);
		}

		public String getStockCode()
		{
			Object ref = this.stockCode_;
			if (ref instanceof String)
			{
				return ((String) ref);
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			if (bs.isValidUtf8())
			{
				this.stockCode_ = s;
			}
			return s;
		}

		public ByteString getStockCodeBytes()
		{
			Object ref = this.stockCode_;
			if (ref instanceof String)
			{
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.stockCode_ = b;
				return b;
			}
			return ((ByteString) ref);
		}

		public boolean hasStockName()
		{
			return ((this.bitField0_ & 0x2) == 2);
		}

		public String getStockName()
		{
			Object ref = this.stockName_;
			if (ref instanceof String)
			{
				return ((String) ref);
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			if (bs.isValidUtf8())
			{
				this.stockName_ = s;
			}
			return s;
		}

		public ByteString getStockNameBytes()
		{
			Object ref = this.stockName_;
			if (ref instanceof String)
			{
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.stockName_ = b;
				return b;
			}
			return ((ByteString) ref);
		}

		public boolean hasStockPingYinshort()
		{
			return ((this.bitField0_ & 0x4) == 4);
		}

		public String getStockPingYinshort()
		{
			Object ref = this.stockPingYinshort_;
			if (ref instanceof String)
			{
				return ((String) ref);
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			if (bs.isValidUtf8())
			{
				this.stockPingYinshort_ = s;
			}
			return s;
		}

		public ByteString getStockPingYinshortBytes()
		{
			Object ref = this.stockPingYinshort_;
			if (ref instanceof String)
			{
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.stockPingYinshort_ = b;
				return b;
			}
			return ((ByteString) ref);
		}

		public boolean hasExchange()
		{
			return ((this.bitField0_ & 0x8) == 8);
		}

		public StockCodeInfoProPuf.Exchange getExchange()
		{
			return this.exchange_;
		}

		public boolean hasStatus()
		{
			return ((this.bitField0_ & 0x10) == 16);
		}

		public StockCodeInfoProPuf.StockStatus getStatus()
		{
			return this.status_;
		}

		public boolean hasStockType()
		{
			return ((this.bitField0_ & 0x20) == 32);
		}

		public BaseAgreementProPuf.StockType getStockType()
		{
			return this.stockType_;
		}

		private void initFields()
		{
			this.stockCode_ = "";
			this.stockName_ = "";
			this.stockPingYinshort_ = "";
			this.exchange_ = StockCodeInfoProPuf.Exchange.SZ;
			this.status_ = StockCodeInfoProPuf.StockStatus.normal;
			this.stockType_ = BaseAgreementProPuf.StockType.A;
		}

		public final boolean isInitialized()
		{
			byte isInitialized = this.memoizedIsInitialized;
			if (isInitialized == 1)
				return true;
			if (isInitialized == 0)
				return false;

			if (!(hasStockCode()))
			{
				this.memoizedIsInitialized = 0;
				return false;
			}
			if (!(hasExchange()))
			{
				this.memoizedIsInitialized = 0;
				return false;
			}
			this.memoizedIsInitialized = 1;
			return true;
		}

		public void writeTo(CodedOutputStream output) throws IOException
		{
			getSerializedSize();
			if ((this.bitField0_ & 0x1) == 1)
			{
				output.writeBytes(1, getStockCodeBytes());
			}
			if ((this.bitField0_ & 0x2) == 2)
			{
				output.writeBytes(2, getStockNameBytes());
			}
			if ((this.bitField0_ & 0x4) == 4)
			{
				output.writeBytes(3, getStockPingYinshortBytes());
			}
			if ((this.bitField0_ & 0x8) == 8)
			{
				output.writeEnum(4, this.exchange_.getNumber());
			}
			if ((this.bitField0_ & 0x10) == 16)
			{
				output.writeEnum(5, this.status_.getNumber());
			}
			if ((this.bitField0_ & 0x20) == 32)
			{
				output.writeEnum(6, this.stockType_.getNumber());
			}
			getUnknownFields().writeTo(output);
		}

		public int getSerializedSize()
		{
			int size = this.memoizedSerializedSize;
			if (size != -1)
			{
				return size;
			}
			size = 0;
			if ((this.bitField0_ & 0x1) == 1)
			{
				size += CodedOutputStream.computeBytesSize(1, getStockCodeBytes());
			}
			if ((this.bitField0_ & 0x2) == 2)
			{
				size += CodedOutputStream.computeBytesSize(2, getStockNameBytes());
			}
			if ((this.bitField0_ & 0x4) == 4)
			{
				size += CodedOutputStream.computeBytesSize(3, getStockPingYinshortBytes());
			}
			if ((this.bitField0_ & 0x8) == 8)
			{
				size += CodedOutputStream.computeEnumSize(4, this.exchange_.getNumber());
			}
			if ((this.bitField0_ & 0x10) == 16)
			{
				size += CodedOutputStream.computeEnumSize(5, this.status_.getNumber());
			}
			if ((this.bitField0_ & 0x20) == 32)
			{
				size += CodedOutputStream.computeEnumSize(6, this.stockType_.getNumber());
			}
			size += getUnknownFields().getSerializedSize();
			this.memoizedSerializedSize = size;
			return size;
		}

		protected Object writeReplace() throws ObjectStreamException
		{
			return super.writeReplace();
		}

		public static StockBaseInfo parseFrom(ByteString data) throws InvalidProtocolBufferException
		{
			return PARSER.parseFrom(data);
		}

		public static StockBaseInfo parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
		{
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static StockBaseInfo parseFrom(byte[] data) throws InvalidProtocolBufferException
		{
			return PARSER.parseFrom(data);
		}

		public static StockBaseInfo parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
		{
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static StockBaseInfo parseFrom(InputStream input) throws IOException
		{
			return PARSER.parseFrom(input);
		}

		public static StockBaseInfo parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
		{
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static StockBaseInfo parseDelimitedFrom(InputStream input) throws IOException
		{
			return PARSER.parseDelimitedFrom(input);
		}

		public static StockBaseInfo parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
		{
			return PARSER.parseDelimitedFrom(input, extensionRegistry);
		}

		public static StockBaseInfo parseFrom(CodedInputStream input) throws IOException
		{
			return PARSER.parseFrom(input);
		}

		public static StockBaseInfo parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
		{
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static Builder newBuilder()
		{
			return Builder.create();
		}

		public Builder newBuilderForType()
		{
			return newBuilder();
		}

		public static Builder newBuilder(StockBaseInfo prototype)
		{
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder_2()
		{
			return newBuilder(this);
		}

		protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent)
		{
			Builder builder = new Builder(parent);
			return builder;
		}

		static
		{
			defaultInstance.initFields();
		}

		public static final class Builder extends GeneratedMessage.Builder<StockCodeInfoProPuf.StockBaseInfo.Builder> implements StockCodeInfoProPuf.StockBaseInfoOrBuilder
		{
			private int bitField0_;
			private Object stockCode_;
			private Object stockName_;
			private Object stockPingYinshort_;
			private StockCodeInfoProPuf.Exchange exchange_;
			private StockCodeInfoProPuf.StockStatus status_;
			private BaseAgreementProPuf.StockType stockType_;

			public static final Descriptors.Descriptor getDescriptor()
			{
				return StockCodeInfoProPuf.internal_static_way7BaseApi_StockBaseInfo_descriptor;
			}

			protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
			{
				return StockCodeInfoProPuf.internal_static_way7BaseApi_StockBaseInfo_fieldAccessorTable.ensureFieldAccessorsInitialized(StockCodeInfoProPuf.StockBaseInfo.class, StockCodeInfoProPuf.StockBaseInfo.Builder.class);
			}

			private Builder()
			{
				this.stockCode_ = "";
				this.stockName_ = "";
				this.stockPingYinshort_ = "";
				this.exchange_ = StockCodeInfoProPuf.Exchange.SZ;
				this.status_ = StockCodeInfoProPuf.StockStatus.normal;
				this.stockType_ = BaseAgreementProPuf.StockType.A;
				maybeForceBuilderInitialization();
			}

			private Builder(GeneratedMessage.BuilderParent parent)
			{
				super(parent);

				this.stockCode_ = "";

				this.stockName_ = "";

				this.stockPingYinshort_ = "";

				this.exchange_ = StockCodeInfoProPuf.Exchange.SZ;

				this.status_ = StockCodeInfoProPuf.StockStatus.normal;

				this.stockType_ = BaseAgreementProPuf.StockType.A;

				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization()
			{
				if (GeneratedMessage.alwaysUseFieldBuilders) {}
			}

			private static Builder create() {
				return new Builder();
			}

			public Builder clear()
			{
				super.clear();
				this.stockCode_ = "";
				this.bitField0_ &= -2;
				this.stockName_ = "";
				this.bitField0_ &= -3;
				this.stockPingYinshort_ = "";
				this.bitField0_ &= -5;
				this.exchange_ = StockCodeInfoProPuf.Exchange.SZ;
				this.bitField0_ &= -9;
				this.status_ = StockCodeInfoProPuf.StockStatus.normal;
				this.bitField0_ &= -17;
				this.stockType_ = BaseAgreementProPuf.StockType.A;
				this.bitField0_ &= -33;
				return this;
			}

			public Builder clone()
			{
				return create().mergeFrom(buildPartial());
			}

			public Descriptors.Descriptor getDescriptorForType()
			{
				return StockCodeInfoProPuf.internal_static_way7BaseApi_StockBaseInfo_descriptor;
			}

			public StockCodeInfoProPuf.StockBaseInfo getDefaultInstanceForType()
			{
				return StockCodeInfoProPuf.StockBaseInfo.getDefaultInstance();
			}

			public StockCodeInfoProPuf.StockBaseInfo build()
			{
				StockCodeInfoProPuf.StockBaseInfo result = buildPartial();
				if (!(result.isInitialized()))
				{
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			public StockCodeInfoProPuf.StockBaseInfo buildPartial()
			{
				StockCodeInfoProPuf.StockBaseInfo result = new StockCodeInfoProPuf.StockBaseInfo(this);
				int from_bitField0_ = this.bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 0x1) == 1)
				{
					to_bitField0_ |= 1;
				}
				result.stockCode_ = this.stockCode_;
				if ((from_bitField0_ & 0x2) == 2)
				{
					to_bitField0_ |= 2;
				}
				result.stockName_ = this.stockName_;
				if ((from_bitField0_ & 0x4) == 4)
				{
					to_bitField0_ |= 4;
				}
				result.stockPingYinshort_ = this.stockPingYinshort_;
				if ((from_bitField0_ & 0x8) == 8)
				{
					to_bitField0_ |= 8;
				}
				result.exchange_ = this.exchange_;
				if ((from_bitField0_ & 0x10) == 16)
				{
					to_bitField0_ |= 16;
				}
				result.status_ = this.status_;
				if ((from_bitField0_ & 0x20) == 32)
				{
					to_bitField0_ |= 32;
				}
				result.stockType_ = this.stockType_;
				result.bitField0_ = to_bitField0_;
				onBuilt();
				return result;
			}

			public Builder mergeFrom(Message other)
			{
				if (other instanceof StockCodeInfoProPuf.StockBaseInfo)
				{
					return mergeFrom((StockCodeInfoProPuf.StockBaseInfo) other);
				}
				super.mergeFrom(other);
				return this;
			}

			public Builder mergeFrom(StockCodeInfoProPuf.StockBaseInfo other)
			{
				if (other == StockCodeInfoProPuf.StockBaseInfo.getDefaultInstance())
					return this;
				if (other.hasStockCode())
				{
					this.bitField0_ |= 1;
					this.stockCode_ = other.stockCode_;
					onChanged();
				}
				if (other.hasStockName())
				{
					this.bitField0_ |= 2;
					this.stockName_ = other.stockName_;
					onChanged();
				}
				if (other.hasStockPingYinshort())
				{
					this.bitField0_ |= 4;
					this.stockPingYinshort_ = other.stockPingYinshort_;
					onChanged();
				}
				if (other.hasExchange())
				{
					setExchange(other.getExchange());
				}
				if (other.hasStatus())
				{
					setStatus(other.getStatus());
				}
				if (other.hasStockType())
				{
					setStockType(other.getStockType());
				}
				mergeUnknownFields(other.getUnknownFields());
				return this;
			}

			public final boolean isInitialized()
			{
				if (!(hasStockCode()))
				{
					return false;
				}
				if (!(hasExchange()))
				{
					return false;
				}

				return true;
			}

			public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
			{
				StockCodeInfoProPuf.StockBaseInfo parsedMessage = null;
				try
				{
					parsedMessage = StockCodeInfoProPuf.StockBaseInfo.PARSER.parsePartialFrom(input, extensionRegistry);
				}
				catch (InvalidProtocolBufferException e)
				{
					parsedMessage = (StockCodeInfoProPuf.StockBaseInfo) e.getUnfinishedMessage();
					throw e;
				}
				finally
				{
					if (parsedMessage != null)
					{
						mergeFrom(parsedMessage);
					}
				}
				return this;
			}

			public boolean hasStockCode()
			{
				return ((this.bitField0_ & 0x1) == 1);
			}

			public String getStockCode()
			{
				Object ref = this.stockCode_;
				if (!(ref instanceof String))
				{
					ByteString bs = (ByteString) ref;
					String s = bs.toStringUtf8();
					if (bs.isValidUtf8())
					{
						this.stockCode_ = s;
					}
					return s;
				}
				return ((String) ref);
			}

			public ByteString getStockCodeBytes()
			{
				Object ref = this.stockCode_;
				if (ref instanceof String)
				{
					ByteString b = ByteString.copyFromUtf8((String) ref);
					this.stockCode_ = b;
					return b;
				}
				return ((ByteString) ref);
			}

			public Builder setStockCode(String value)
			{
				if (value == null)
				{
					throw new NullPointerException();
				}
				this.bitField0_ |= 1;
				this.stockCode_ = value;
				onChanged();
				return this;
			}

			public Builder clearStockCode()
			{
				this.bitField0_ &= -2;
				this.stockCode_ = StockCodeInfoProPuf.StockBaseInfo.getDefaultInstance().getStockCode();
				onChanged();
				return this;
			}

			public Builder setStockCodeBytes(ByteString value)
			{
				if (value == null)
				{
					throw new NullPointerException();
				}
				this.bitField0_ |= 1;
				this.stockCode_ = value;
				onChanged();
				return this;
			}

			public boolean hasStockName()
			{
				return ((this.bitField0_ & 0x2) == 2);
			}

			public String getStockName()
			{
				Object ref = this.stockName_;
				if (!(ref instanceof String))
				{
					ByteString bs = (ByteString) ref;
					String s = bs.toStringUtf8();
					if (bs.isValidUtf8())
					{
						this.stockName_ = s;
					}
					return s;
				}
				return ((String) ref);
			}

			public ByteString getStockNameBytes()
			{
				Object ref = this.stockName_;
				if (ref instanceof String)
				{
					ByteString b = ByteString.copyFromUtf8((String) ref);
					this.stockName_ = b;
					return b;
				}
				return ((ByteString) ref);
			}

			public Builder setStockName(String value)
			{
				if (value == null)
				{
					throw new NullPointerException();
				}
				this.bitField0_ |= 2;
				this.stockName_ = value;
				onChanged();
				return this;
			}

			public Builder clearStockName()
			{
				this.bitField0_ &= -3;
				this.stockName_ = StockCodeInfoProPuf.StockBaseInfo.getDefaultInstance().getStockName();
				onChanged();
				return this;
			}

			public Builder setStockNameBytes(ByteString value)
			{
				if (value == null)
				{
					throw new NullPointerException();
				}
				this.bitField0_ |= 2;
				this.stockName_ = value;
				onChanged();
				return this;
			}

			public boolean hasStockPingYinshort()
			{
				return ((this.bitField0_ & 0x4) == 4);
			}

			public String getStockPingYinshort()
			{
				Object ref = this.stockPingYinshort_;
				if (!(ref instanceof String))
				{
					ByteString bs = (ByteString) ref;
					String s = bs.toStringUtf8();
					if (bs.isValidUtf8())
					{
						this.stockPingYinshort_ = s;
					}
					return s;
				}
				return ((String) ref);
			}

			public ByteString getStockPingYinshortBytes()
			{
				Object ref = this.stockPingYinshort_;
				if (ref instanceof String)
				{
					ByteString b = ByteString.copyFromUtf8((String) ref);
					this.stockPingYinshort_ = b;
					return b;
				}
				return ((ByteString) ref);
			}

			public Builder setStockPingYinshort(String value)
			{
				if (value == null)
				{
					throw new NullPointerException();
				}
				this.bitField0_ |= 4;
				this.stockPingYinshort_ = value;
				onChanged();
				return this;
			}

			public Builder clearStockPingYinshort()
			{
				this.bitField0_ &= -5;
				this.stockPingYinshort_ = StockCodeInfoProPuf.StockBaseInfo.getDefaultInstance().getStockPingYinshort();
				onChanged();
				return this;
			}

			public Builder setStockPingYinshortBytes(ByteString value)
			{
				if (value == null)
				{
					throw new NullPointerException();
				}
				this.bitField0_ |= 4;
				this.stockPingYinshort_ = value;
				onChanged();
				return this;
			}

			public boolean hasExchange()
			{
				return ((this.bitField0_ & 0x8) == 8);
			}

			public StockCodeInfoProPuf.Exchange getExchange()
			{
				return this.exchange_;
			}

			public Builder setExchange(StockCodeInfoProPuf.Exchange value)
			{
				if (value == null)
				{
					throw new NullPointerException();
				}
				this.bitField0_ |= 8;
				this.exchange_ = value;
				onChanged();
				return this;
			}

			public Builder clearExchange()
			{
				this.bitField0_ &= -9;
				this.exchange_ = StockCodeInfoProPuf.Exchange.SZ;
				onChanged();
				return this;
			}

			public boolean hasStatus()
			{
				return ((this.bitField0_ & 0x10) == 16);
			}

			public StockCodeInfoProPuf.StockStatus getStatus()
			{
				return this.status_;
			}

			public Builder setStatus(StockCodeInfoProPuf.StockStatus value)
			{
				if (value == null)
				{
					throw new NullPointerException();
				}
				this.bitField0_ |= 16;
				this.status_ = value;
				onChanged();
				return this;
			}

			public Builder clearStatus()
			{
				this.bitField0_ &= -17;
				this.status_ = StockCodeInfoProPuf.StockStatus.normal;
				onChanged();
				return this;
			}

			public boolean hasStockType()
			{
				return ((this.bitField0_ & 0x20) == 32);
			}

			public BaseAgreementProPuf.StockType getStockType()
			{
				return this.stockType_;
			}

			public Builder setStockType(BaseAgreementProPuf.StockType value)
			{
				if (value == null)
				{
					throw new NullPointerException();
				}
				this.bitField0_ |= 32;
				this.stockType_ = value;
				onChanged();
				return this;
			}

			public Builder clearStockType()
			{
				this.bitField0_ &= -33;
				this.stockType_ = BaseAgreementProPuf.StockType.A;
				onChanged();
				return this;
			}
		}
	}

	public static final class QueryStockBaseInfoResp extends GeneratedMessage
			implements StockCodeInfoProPuf.QueryStockBaseInfoRespOrBuilder
	{
		private static final long serialVersionUID = 0L;
		public static Parser<QueryStockBaseInfoResp> PARSER = new AbstractParser<QueryStockBaseInfoResp>()
		{
			public QueryStockBaseInfoResp parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
			{
				return new QueryStockBaseInfoResp(input, extensionRegistry);
			}
		};
		private static final QueryStockBaseInfoResp defaultInstance = new QueryStockBaseInfoResp(true);
		private final UnknownFieldSet unknownFields;
		private int bitField0_;
		public static final int RESPONSE_FIELD_NUMBER = 1;
		private BaseAgreementProPuf.Response response_;
		public static final int INFOS_FIELD_NUMBER = 2;
		private List<StockCodeInfoProPuf.StockBaseInfo> infos_;
		public static final int VERSION_FIELD_NUMBER = 3;
		private Object version_;
		private byte memoizedIsInitialized = -1;
		private int memoizedSerializedSize = -1;

		public Message.Builder toBuilder()
		{
			return toBuilder_2();
		}

		private QueryStockBaseInfoResp(GeneratedMessage.Builder<?> builder)
		{
			super(builder);
			this.unknownFields = builder.getUnknownFields();
		}

		private QueryStockBaseInfoResp(boolean noInit)
		{
			this.unknownFields = UnknownFieldSet.getDefaultInstance();
		}

		public static QueryStockBaseInfoResp getDefaultInstance()
		{
			return defaultInstance;
		}

		public QueryStockBaseInfoResp getDefaultInstanceForType()
		{
			return defaultInstance;
		}

		public final UnknownFieldSet getUnknownFields()
		{
			return this.unknownFields;
		}

		private QueryStockBaseInfoResp(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
		{
			initFields();
			int mutable_bitField0_ = 0;
			UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
			boolean done = false;
			try
			{
				while (!(done))
				{
					int tag = input.readTag();
					switch (tag)
					{
					case 0:
						done = true;
						break;
					case 10:
						BaseAgreementProPuf.Response.Builder subBuilder = null;
						if ((this.bitField0_ & 0x1) == 1)
						{
							subBuilder = this.response_.toBuilder();
						}
						this.response_ = input.readMessage(BaseAgreementProPuf.Response.PARSER, extensionRegistry);
						if (subBuilder != null)
						{
							subBuilder.mergeFrom(this.response_);
							this.response_ = subBuilder.buildPartial();
						}
						this.bitField0_ |= 1;
						break;
					case 18:
						if ((mutable_bitField0_ & 0x2) != 2)
						{
							this.infos_ = new ArrayList<>();
							mutable_bitField0_ |= 2;
						}
						this.infos_.add(input.readMessage(StockCodeInfoProPuf.StockBaseInfo.PARSER, extensionRegistry));
						break;
					case 26:
						ByteString bs = input.readBytes();
						this.bitField0_ |= 2;
						this.version_ = bs;
						break;
					default:
						if (!(parseUnknownField(input, unknownFields, extensionRegistry, tag)))
						{
							done = true;
						}
					}
				}
			}
			catch (InvalidProtocolBufferException e)
			{
				throw e.setUnfinishedMessage(this);
			}
			catch (IOException e)
			{
				throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
			}
			finally
			{
				if ((mutable_bitField0_ & 0x2) == 2)
				{
					this.infos_ = Collections.unmodifiableList(this.infos_);
				}
				this.unknownFields = unknownFields.build();
				makeExtensionsImmutable();
			}
		}

		public static final Descriptors.Descriptor getDescriptor()
		{
			return StockCodeInfoProPuf.internal_static_way7BaseApi_QueryStockBaseInfoResp_descriptor;
		}

		protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
		{
			return StockCodeInfoProPuf.internal_static_way7BaseApi_QueryStockBaseInfoResp_fieldAccessorTable.ensureFieldAccessorsInitialized(QueryStockBaseInfoResp.class, QueryStockBaseInfoResp.Builder.class);
		}

		public Parser<QueryStockBaseInfoResp> getParserForType()
		{
			return PARSER;
		}

		public boolean hasResponse()
		{
			return ((this.bitField0_ & 0x1) == 1);
		}

		public BaseAgreementProPuf.Response getResponse()
		{
			return this.response_;
		}

		public BaseAgreementProPuf.ResponseOrBuilder getResponseOrBuilder()
		{
			return this.response_;
		}

		public List<StockCodeInfoProPuf.StockBaseInfo> getInfosList()
		{
			return this.infos_;
		}

		public List<? extends StockCodeInfoProPuf.StockBaseInfoOrBuilder> getInfosOrBuilderList()
		{
			return this.infos_;
		}

		public int getInfosCount()
		{
			return this.infos_.size();
		}

		public StockCodeInfoProPuf.StockBaseInfo getInfos(int index)
		{
			return this.infos_.get(index);
		}

		public StockCodeInfoProPuf.StockBaseInfoOrBuilder getInfosOrBuilder(int index)
		{
			return this.infos_.get(index);
		}

		public boolean hasVersion()
		{
			return ((this.bitField0_ & 0x2) == 2);
		}

		public String getVersion()
		{
			Object ref = this.version_;
			if (ref instanceof String)
			{
				return ((String) ref);
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			if (bs.isValidUtf8())
			{
				this.version_ = s;
			}
			return s;
		}

		public ByteString getVersionBytes()
		{
			Object ref = this.version_;
			if (ref instanceof String)
			{
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.version_ = b;
				return b;
			}
			return ((ByteString) ref);
		}

		private void initFields()
		{
			this.response_ = BaseAgreementProPuf.Response.getDefaultInstance();
			this.infos_ = Collections.emptyList();
			this.version_ = "";
		}

		public final boolean isInitialized()
		{
			byte isInitialized = this.memoizedIsInitialized;
			if (isInitialized == 1)
				return true;
			if (isInitialized == 0)
				return false;

			if (!(hasResponse()))
			{
				this.memoizedIsInitialized = 0;
				return false;
			}
			if (!(hasVersion()))
			{
				this.memoizedIsInitialized = 0;
				return false;
			}
			if (!(getResponse().isInitialized()))
			{
				this.memoizedIsInitialized = 0;
				return false;
			}
			for (int i = 0; i < getInfosCount(); i++)
			{
				if (!(getInfos(i).isInitialized()))
				{
					this.memoizedIsInitialized = 0;
					return false;
				}
			}
			this.memoizedIsInitialized = 1;
			return true;
		}

		public void writeTo(CodedOutputStream output) throws IOException
		{
			getSerializedSize();
			if ((this.bitField0_ & 0x1) == 1)
			{
				output.writeMessage(1, this.response_);
			}
			for (int i = 0; i < this.infos_.size(); i++)
			{
				output.writeMessage(2, this.infos_.get(i));
			}
			if ((this.bitField0_ & 0x2) == 2)
			{
				output.writeBytes(3, getVersionBytes());
			}
			getUnknownFields().writeTo(output);
		}

		public int getSerializedSize()
		{
			int size = this.memoizedSerializedSize;
			if (size != -1)
			{
				return size;
			}
			size = 0;
			if ((this.bitField0_ & 0x1) == 1)
			{
				size += CodedOutputStream.computeMessageSize(1, this.response_);
			}
			for (int i = 0; i < this.infos_.size(); i++)
			{
				size += CodedOutputStream.computeMessageSize(2, this.infos_.get(i));
			}

			if ((this.bitField0_ & 0x2) == 2)
			{
				size += CodedOutputStream.computeBytesSize(3, getVersionBytes());
			}
			size += getUnknownFields().getSerializedSize();
			this.memoizedSerializedSize = size;
			return size;
		}

		protected Object writeReplace() throws ObjectStreamException
		{
			return super.writeReplace();
		}

		public static QueryStockBaseInfoResp parseFrom(ByteString data) throws InvalidProtocolBufferException
		{
			return PARSER.parseFrom(data);
		}

		public static QueryStockBaseInfoResp parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
		{
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static QueryStockBaseInfoResp parseFrom(byte[] data) throws InvalidProtocolBufferException
		{
			return PARSER.parseFrom(data);
		}

		public static QueryStockBaseInfoResp parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
		{
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static QueryStockBaseInfoResp parseFrom(InputStream input) throws IOException
		{
			return PARSER.parseFrom(input);
		}

		public static QueryStockBaseInfoResp parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
		{
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static QueryStockBaseInfoResp parseDelimitedFrom(InputStream input) throws IOException
		{
			return PARSER.parseDelimitedFrom(input);
		}

		public static QueryStockBaseInfoResp parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
		{
			return PARSER.parseDelimitedFrom(input, extensionRegistry);
		}

		public static QueryStockBaseInfoResp parseFrom(CodedInputStream input) throws IOException
		{
			return PARSER.parseFrom(input);
		}

		public static QueryStockBaseInfoResp parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
		{
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static Builder newBuilder()
		{
			return Builder.create();
		}

		public Builder newBuilderForType()
		{
			return newBuilder();
		}

		public static Builder newBuilder(QueryStockBaseInfoResp prototype)
		{
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder_2()
		{
			return newBuilder(this);
		}

		protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent)
		{
			Builder builder = new Builder(parent);
			return builder;
		}

		static
		{
			defaultInstance.initFields();
		}

		public static final class Builder extends GeneratedMessage.Builder<StockCodeInfoProPuf.QueryStockBaseInfoResp.Builder> implements StockCodeInfoProPuf.QueryStockBaseInfoRespOrBuilder
		{
			private int bitField0_;
			private BaseAgreementProPuf.Response response_;
			private com.google.protobuf.SingleFieldBuilderV3<BaseAgreementProPuf.Response, BaseAgreementProPuf.Response.Builder, BaseAgreementProPuf.ResponseOrBuilder> responseBuilder_;
			private List<StockCodeInfoProPuf.StockBaseInfo> infos_;
			private RepeatedFieldBuilder<StockCodeInfoProPuf.StockBaseInfo, StockCodeInfoProPuf.StockBaseInfo.Builder, StockCodeInfoProPuf.StockBaseInfoOrBuilder> infosBuilder_;
			private Object version_;

			public static final Descriptors.Descriptor getDescriptor()
			{
				return StockCodeInfoProPuf.internal_static_way7BaseApi_QueryStockBaseInfoResp_descriptor;
			}

			protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
			{
				return StockCodeInfoProPuf.internal_static_way7BaseApi_QueryStockBaseInfoResp_fieldAccessorTable.ensureFieldAccessorsInitialized(StockCodeInfoProPuf.QueryStockBaseInfoResp.class, StockCodeInfoProPuf.QueryStockBaseInfoResp.Builder.class);
			}

			private Builder()
			{
				this.response_ = BaseAgreementProPuf.Response.getDefaultInstance();
				this.infos_ = Collections.emptyList();
				this.version_ = "";
				maybeForceBuilderInitialization();
			}

			private Builder(GeneratedMessage.BuilderParent parent)
			{
				super(parent);

				this.response_ = BaseAgreementProPuf.Response.getDefaultInstance();

				this.infos_ = Collections.emptyList();

				this.version_ = "";

				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization()
			{
				if (GeneratedMessage.alwaysUseFieldBuilders)
				{
					getResponseFieldBuilder();
					getInfosFieldBuilder();
				}
			}

			private static Builder create()
			{
				return new Builder();
			}

			public Builder clear()
			{
				super.clear();
				if (this.responseBuilder_ == null)
				{
					this.response_ = BaseAgreementProPuf.Response.getDefaultInstance();
				}
				else
				{
					this.responseBuilder_.clear();
				}
				this.bitField0_ &= -2;
				if (this.infosBuilder_ == null)
				{
					this.infos_ = Collections.emptyList();
					this.bitField0_ &= -3;
				}
				else
				{
					this.infosBuilder_.clear();
				}
				this.version_ = "";
				this.bitField0_ &= -5;
				return this;
			}

			public Builder clone()
			{
				return create().mergeFrom(buildPartial());
			}

			public Descriptors.Descriptor getDescriptorForType()
			{
				return StockCodeInfoProPuf.internal_static_way7BaseApi_QueryStockBaseInfoResp_descriptor;
			}

			public StockCodeInfoProPuf.QueryStockBaseInfoResp getDefaultInstanceForType()
			{
				return StockCodeInfoProPuf.QueryStockBaseInfoResp.getDefaultInstance();
			}

			public StockCodeInfoProPuf.QueryStockBaseInfoResp build()
			{
				StockCodeInfoProPuf.QueryStockBaseInfoResp result = buildPartial();
				if (!(result.isInitialized()))
				{
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			public StockCodeInfoProPuf.QueryStockBaseInfoResp buildPartial()
			{
				StockCodeInfoProPuf.QueryStockBaseInfoResp result = new StockCodeInfoProPuf.QueryStockBaseInfoResp(this);
				int from_bitField0_ = this.bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 0x1) == 1)
				{
					to_bitField0_ |= 1;
				}
				if (this.responseBuilder_ == null)
				{
					result.response_ = this.response_;
				}
				else
				{
					result.response_ = this.responseBuilder_.build();
				}
				if (this.infosBuilder_ == null)
				{
					if ((this.bitField0_ & 0x2) == 2)
					{
						this.infos_ = Collections.unmodifiableList(this.infos_);
						this.bitField0_ &= -3;
					}
					result.infos_ = this.infos_;
				}
				else
				{
					result.infos_ = this.infosBuilder_.build();
				}
				if ((from_bitField0_ & 0x4) == 4)
				{
					to_bitField0_ |= 2;
				}
				result.version_ = this.version_;
				result.bitField0_ = to_bitField0_;
				onBuilt();
				return result;
			}

			public Builder mergeFrom(Message other)
			{
				if (other instanceof StockCodeInfoProPuf.QueryStockBaseInfoResp)
				{
					return mergeFrom((StockCodeInfoProPuf.QueryStockBaseInfoResp) other);
				}
				super.mergeFrom(other);
				return this;
			}

			public Builder mergeFrom(StockCodeInfoProPuf.QueryStockBaseInfoResp other)
			{
				if (other == StockCodeInfoProPuf.QueryStockBaseInfoResp.getDefaultInstance())
					return this;
				if (other.hasResponse())
				{
					mergeResponse(other.getResponse());
				}
				if (this.infosBuilder_ == null)
				{
					if (!(other.infos_.isEmpty()))
					{
						if (this.infos_.isEmpty())
						{
							this.infos_ = other.infos_;
							this.bitField0_ &= -3;
						}
						else
						{
							ensureInfosIsMutable();
							this.infos_.addAll(other.infos_);
						}
						onChanged();
					}
				}
				else if (!(other.infos_.isEmpty()))
				{
					if (this.infosBuilder_.isEmpty())
					{
						this.infosBuilder_.dispose();
						this.infosBuilder_ = null;
						this.infos_ = other.infos_;
						this.bitField0_ &= -3;
						this.infosBuilder_ = (GeneratedMessage.alwaysUseFieldBuilders ? getInfosFieldBuilder() : null);
					}
					else
					{
						this.infosBuilder_.addAllMessages(other.infos_);
					}
				}
				if (other.hasVersion())
				{
					this.bitField0_ |= 4;
					this.version_ = other.version_;
					onChanged();
				}
				mergeUnknownFields(other.getUnknownFields());
				return this;
			}

			public final boolean isInitialized()
			{
				if (!(hasResponse()))
				{
					return false;
				}
				if (!(hasVersion()))
				{
					return false;
				}
				if (!(getResponse().isInitialized()))
				{
					return false;
				}
				for (int i = 0; i < getInfosCount(); i++)
				{
					if (!(getInfos(i).isInitialized()))
					{
						return false;
					}
				}
				return true;
			}

			public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
			{
				StockCodeInfoProPuf.QueryStockBaseInfoResp parsedMessage = null;
				try
				{
					parsedMessage = StockCodeInfoProPuf.QueryStockBaseInfoResp.PARSER.parsePartialFrom(input, extensionRegistry);
				}
				catch (InvalidProtocolBufferException e)
				{
					parsedMessage = (StockCodeInfoProPuf.QueryStockBaseInfoResp) e.getUnfinishedMessage();
					throw e;
				}
				finally
				{
					if (parsedMessage != null)
					{
						mergeFrom(parsedMessage);
					}
				}
				return this;
			}

			public boolean hasResponse()
			{
				return ((this.bitField0_ & 0x1) == 1);
			}

			public BaseAgreementProPuf.Response getResponse()
			{
				if (this.responseBuilder_ == null)
				{
					return this.response_;
				}
				return this.responseBuilder_.getMessage();
			}

			public Builder setResponse(BaseAgreementProPuf.Response value)
			{
				if (this.responseBuilder_ == null)
				{
					if (value == null)
					{
						throw new NullPointerException();
					}
					this.response_ = value;
					onChanged();
				}
				else
				{
					this.responseBuilder_.setMessage(value);
				}
				this.bitField0_ |= 1;
				return this;
			}

			public Builder setResponse(BaseAgreementProPuf.Response.Builder builderForValue)
			{
				if (this.responseBuilder_ == null)
				{
					this.response_ = builderForValue.build();
					onChanged();
				}
				else
				{
					this.responseBuilder_.setMessage(builderForValue.build());
				}
				this.bitField0_ |= 1;
				return this;
			}

			public Builder mergeResponse(BaseAgreementProPuf.Response value)
			{
				if (this.responseBuilder_ == null)
				{
					if (((this.bitField0_ & 0x1) == 1) && (this.response_ != BaseAgreementProPuf.Response.getDefaultInstance()))
					{
						this.response_ = BaseAgreementProPuf.Response.newBuilder(this.response_).mergeFrom(value).buildPartial();
					}
					else
					{
						this.response_ = value;
					}

					onChanged();
				}
				else
				{
					this.responseBuilder_.mergeFrom(value);
				}
				this.bitField0_ |= 1;
				return this;
			}

			public Builder clearResponse()
			{
				if (this.responseBuilder_ == null)
				{
					this.response_ = BaseAgreementProPuf.Response.getDefaultInstance();
					onChanged();
				}
				else
				{
					this.responseBuilder_.clear();
				}
				this.bitField0_ &= -2;
				return this;
			}

			public BaseAgreementProPuf.Response.Builder getResponseBuilder()
			{
				this.bitField0_ |= 1;
				onChanged();
				return ((BaseAgreementProPuf.Response.Builder) getResponseFieldBuilder().getBuilder());
			}

			public BaseAgreementProPuf.ResponseOrBuilder getResponseOrBuilder()
			{
				if (this.responseBuilder_ != null)
				{
					return this.responseBuilder_.getMessageOrBuilder();
				}
				return this.response_;
			}

			private com.google.protobuf.SingleFieldBuilderV3<BaseAgreementProPuf.Response, BaseAgreementProPuf.Response.Builder, BaseAgreementProPuf.ResponseOrBuilder> getResponseFieldBuilder()
			{
				if (this.responseBuilder_ == null)
				{
					this.responseBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<>(getResponse(), getParentForChildren(), isClean());

					this.response_ = null;
				}
				return this.responseBuilder_;
			}

			private void ensureInfosIsMutable()
			{
				if ((this.bitField0_ & 0x2) != 2)
				{
					this.infos_ = new ArrayList<>(this.infos_);
					this.bitField0_ |= 2;
				}
			}

			public List<StockCodeInfoProPuf.StockBaseInfo> getInfosList()
			{
				if (this.infosBuilder_ == null)
				{
					return Collections.unmodifiableList(this.infos_);
				}
				return this.infosBuilder_.getMessageList();
			}

			public int getInfosCount()
			{
				if (this.infosBuilder_ == null)
				{
					return this.infos_.size();
				}
				return this.infosBuilder_.getCount();
			}

			public StockCodeInfoProPuf.StockBaseInfo getInfos(int index)
			{
				if (this.infosBuilder_ == null)
				{
					return this.infos_.get(index);
				}
				return this.infosBuilder_.getMessage(index);
			}

			public Builder setInfos(int index, StockCodeInfoProPuf.StockBaseInfo value)
			{
				if (this.infosBuilder_ == null)
				{
					if (value == null)
					{
						throw new NullPointerException();
					}
					ensureInfosIsMutable();
					this.infos_.set(index, value);
					onChanged();
				}
				else
				{
					this.infosBuilder_.setMessage(index, value);
				}
				return this;
			}

			public Builder setInfos(int index, StockCodeInfoProPuf.StockBaseInfo.Builder builderForValue)
			{
				if (this.infosBuilder_ == null)
				{
					ensureInfosIsMutable();
					this.infos_.set(index, builderForValue.build());
					onChanged();
				}
				else
				{
					this.infosBuilder_.setMessage(index, builderForValue.build());
				}
				return this;
			}

			public Builder addInfos(StockCodeInfoProPuf.StockBaseInfo value)
			{
				if (this.infosBuilder_ == null)
				{
					if (value == null)
					{
						throw new NullPointerException();
					}
					ensureInfosIsMutable();
					this.infos_.add(value);
					onChanged();
				}
				else
				{
					this.infosBuilder_.addMessage(value);
				}
				return this;
			}

			public Builder addInfos(int index, StockCodeInfoProPuf.StockBaseInfo value)
			{
				if (this.infosBuilder_ == null)
				{
					if (value == null)
					{
						throw new NullPointerException();
					}
					ensureInfosIsMutable();
					this.infos_.add(index, value);
					onChanged();
				}
				else
				{
					this.infosBuilder_.addMessage(index, value);
				}
				return this;
			}

			public Builder addInfos(StockCodeInfoProPuf.StockBaseInfo.Builder builderForValue)
			{
				if (this.infosBuilder_ == null)
				{
					ensureInfosIsMutable();
					this.infos_.add(builderForValue.build());
					onChanged();
				}
				else
				{
					this.infosBuilder_.addMessage(builderForValue.build());
				}
				return this;
			}

			public Builder addInfos(int index, StockCodeInfoProPuf.StockBaseInfo.Builder builderForValue)
			{
				if (this.infosBuilder_ == null)
				{
					ensureInfosIsMutable();
					this.infos_.add(index, builderForValue.build());
					onChanged();
				}
				else
				{
					this.infosBuilder_.addMessage(index, builderForValue.build());
				}
				return this;
			}

			public Builder addAllInfos(Iterable<? extends StockCodeInfoProPuf.StockBaseInfo> values)
			{
				if (this.infosBuilder_ == null)
				{
					ensureInfosIsMutable();
					AbstractMessageLite.Builder.addAll(values, this.infos_);
					onChanged();
				}
				else
				{
					this.infosBuilder_.addAllMessages(values);
				}
				return this;
			}

			public Builder clearInfos()
			{
				if (this.infosBuilder_ == null)
				{
					this.infos_ = Collections.emptyList();
					this.bitField0_ &= -3;
					onChanged();
				}
				else
				{
					this.infosBuilder_.clear();
				}
				return this;
			}

			public Builder removeInfos(int index)
			{
				if (this.infosBuilder_ == null)
				{
					ensureInfosIsMutable();
					this.infos_.remove(index);
					onChanged();
				}
				else
				{
					this.infosBuilder_.remove(index);
				}
				return this;
			}

			public StockCodeInfoProPuf.StockBaseInfo.Builder getInfosBuilder(int index)
			{
				return ((StockCodeInfoProPuf.StockBaseInfo.Builder) getInfosFieldBuilder().getBuilder(index));
			}

			public StockCodeInfoProPuf.StockBaseInfoOrBuilder getInfosOrBuilder(int index)
			{
				if (this.infosBuilder_ == null)
				{
					return this.infos_.get(index);
				}
				return this.infosBuilder_.getMessageOrBuilder(index);
			}

			public List<? extends StockCodeInfoProPuf.StockBaseInfoOrBuilder> getInfosOrBuilderList()
			{
				if (this.infosBuilder_ != null)
				{
					return this.infosBuilder_.getMessageOrBuilderList();
				}
				return Collections.unmodifiableList(this.infos_);
			}

			public StockCodeInfoProPuf.StockBaseInfo.Builder addInfosBuilder()
			{
				return ((StockCodeInfoProPuf.StockBaseInfo.Builder) getInfosFieldBuilder().addBuilder(StockCodeInfoProPuf.StockBaseInfo.getDefaultInstance()));
			}

			public StockCodeInfoProPuf.StockBaseInfo.Builder addInfosBuilder(int index)
			{
				return ((StockCodeInfoProPuf.StockBaseInfo.Builder) getInfosFieldBuilder().addBuilder(index, StockCodeInfoProPuf.StockBaseInfo.getDefaultInstance()));
			}

			public List<StockCodeInfoProPuf.StockBaseInfo.Builder> getInfosBuilderList()
			{
				return getInfosFieldBuilder().getBuilderList();
			}

			private RepeatedFieldBuilder<StockCodeInfoProPuf.StockBaseInfo, StockCodeInfoProPuf.StockBaseInfo.Builder, StockCodeInfoProPuf.StockBaseInfoOrBuilder> getInfosFieldBuilder()
			{
				if (this.infosBuilder_ == null)
				{
					this.infosBuilder_ = new RepeatedFieldBuilder<>(this.infos_, (this.bitField0_ & 0x2) == 2, getParentForChildren(), isClean());

					this.infos_ = null;
				}
				return this.infosBuilder_;
			}

			public boolean hasVersion()
			{
				return ((this.bitField0_ & 0x4) == 4);
			}

			public String getVersion()
			{
				Object ref = this.version_;
				if (!(ref instanceof String))
				{
					ByteString bs = (ByteString) ref;
					String s = bs.toStringUtf8();
					if (bs.isValidUtf8())
					{
						this.version_ = s;
					}
					return s;
				}
				return ((String) ref);
			}

			public ByteString getVersionBytes()
			{
				Object ref = this.version_;
				if (ref instanceof String)
				{
					ByteString b = ByteString.copyFromUtf8((String) ref);
					this.version_ = b;
					return b;
				}
				return ((ByteString) ref);
			}

			public Builder setVersion(String value)
			{
				if (value == null)
				{
					throw new NullPointerException();
				}
				this.bitField0_ |= 4;
				this.version_ = value;
				onChanged();
				return this;
			}

			public Builder clearVersion()
			{
				this.bitField0_ &= -5;
				this.version_ = StockCodeInfoProPuf.QueryStockBaseInfoResp.getDefaultInstance().getVersion();
				onChanged();
				return this;
			}

			public Builder setVersionBytes(ByteString value)
			{
				if (value == null)
				{
					throw new NullPointerException();
				}
				this.bitField0_ |= 4;
				this.version_ = value;
				onChanged();
				return this;
			}
		}
	}

	public static enum StockStatus
			implements ProtocolMessageEnum
	{
		normal(0, 0), 
		suspended(1, 1), 
		delist(2, 2);

		public static final int normal_VALUE = 0;
		public static final int suspended_VALUE = 1;
		public static final int delist_VALUE = 2;
		private static Internal.EnumLiteMap<StockStatus> internalValueMap = new Internal.EnumLiteMap<StockStatus>()
		{
			public StockCodeInfoProPuf.StockStatus findValueByNumber(int number)
			{
				return StockCodeInfoProPuf.StockStatus.valueOf(number);
			}
		};

		private static final StockStatus[] VALUES = values();
		private final int index;
		private final int value;

		public final int getNumber()
		{
			return this.value;
		}

		public static StockStatus valueOf(int value)
		{
			switch (value)
			{
			case 0:
				return normal;
			case 1:
				return suspended;
			case 2:
				return delist;
			}
			return null;
		}

		public static Internal.EnumLiteMap<StockStatus> internalGetValueMap()
		{
			return internalValueMap;
		}

		public final Descriptors.EnumValueDescriptor getValueDescriptor()
		{
			return ((Descriptors.EnumValueDescriptor) getDescriptor().getValues().get(this.index));
		}

		public final Descriptors.EnumDescriptor getDescriptorForType()
		{
			return getDescriptor();
		}

		public static final Descriptors.EnumDescriptor getDescriptor()
		{
			return ((Descriptors.EnumDescriptor) StockCodeInfoProPuf.getDescriptor().getEnumTypes().get(0));
		}

		public static StockStatus valueOf(Descriptors.EnumValueDescriptor desc)
		{
			if (desc.getType() != getDescriptor())
			{
				throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
			}

			return VALUES[desc.getIndex()];
		}

		private StockStatus(int index, int value)
		{
			this.index = index;
			this.value = value;
		}
	}

	public static abstract interface StockBaseInfoOrBuilder extends MessageOrBuilder
	{
		public abstract boolean hasStockCode();

		public abstract String getStockCode();

		public abstract ByteString getStockCodeBytes();

		public abstract boolean hasStockName();

		public abstract String getStockName();

		public abstract ByteString getStockNameBytes();

		public abstract boolean hasStockPingYinshort();

		public abstract String getStockPingYinshort();

		public abstract ByteString getStockPingYinshortBytes();

		public abstract boolean hasExchange();

		public abstract StockCodeInfoProPuf.Exchange getExchange();

		public abstract boolean hasStatus();

		public abstract StockCodeInfoProPuf.StockStatus getStatus();

		public abstract boolean hasStockType();

		public abstract BaseAgreementProPuf.StockType getStockType();
	}

	public static abstract interface QueryStockBaseInfoRespOrBuilder extends MessageOrBuilder
	{
		public abstract boolean hasResponse();

		public abstract BaseAgreementProPuf.Response getResponse();

		public abstract BaseAgreementProPuf.ResponseOrBuilder getResponseOrBuilder();

		public abstract List<StockCodeInfoProPuf.StockBaseInfo> getInfosList();

		public abstract StockCodeInfoProPuf.StockBaseInfo getInfos(int index);

		public abstract int getInfosCount();

		public abstract List<? extends StockCodeInfoProPuf.StockBaseInfoOrBuilder> getInfosOrBuilderList();

		public abstract StockCodeInfoProPuf.StockBaseInfoOrBuilder getInfosOrBuilder(int index);

		public abstract boolean hasVersion();

		public abstract String getVersion();

		public abstract ByteString getVersionBytes();
	}

	public static abstract interface QueryStockBaseInfoReqOrBuilder extends MessageOrBuilder
	{
		public abstract boolean hasRequest();

		public abstract BaseAgreementProPuf.Request getRequest();

		public abstract BaseAgreementProPuf.RequestOrBuilder getRequestOrBuilder();

		public abstract boolean hasVersion();

		public abstract String getVersion();

		public abstract ByteString getVersionBytes();
	}
}
