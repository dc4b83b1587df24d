/*
 * Sends batches of sensor data points to an Amazon SQS queue as Base64 text of Thrift binary
 * messages. createInstance resolves the region and queue from an SdkKey and builds the uploader,
 * returning null when either is missing or construction fails. uploadDataPoints splits a list into
 * size-bounded slices and hands each to uploadDataPointsBatch. That method encodes the points with
 * DataPointsEncoder, wraps them in a DataMessage and sends one message per slice. bytesSent is a
 * running total kept across calls, and progress is reported as the timestamp of the last point
 * sent.
 */
package com.gallevo.sdk.internal;

import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.sqs.AmazonSQSClient;
import com.amazonaws.services.sqs.model.InvalidMessageContentsException;
import com.amazonaws.services.sqs.model.SendMessageRequest;
import com.microsoft.thrifty.protocol.BinaryProtocol;
import com.microsoft.thrifty.transport.BufferTransport;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.HighFreqGps;
import com.gallevo.sdk.data.Motion;

import java.io.IOException;
import java.util.List;

import kotlinx.coroutines.Job;

import okio.ByteString;

public class SqsUploader {
    public String userId;
    public String sessionKey;
    public String applicationId;
    public AmazonSQSClient sqsClient;
    public String queueUrl;
    public DataPointsEncoder serializer;

    /**
     * Total length in characters of the Base64 message bodies sent by this instance; it only
     * grows, and uploadDataPoints logs the difference for a single call.
     */
    public long bytesSent = 0;


    public SqsUploader(String applicationId, String sessionKey, String userId,
                       AWSCredentials credentials, String queueUrl, Region region) {
        this.applicationId = applicationId;
        this.sessionKey = sessionKey;
        this.userId = userId;
        // Connection and socket timeouts are both 10,000 ms, so a stalled send ends after about 10
        // seconds with a client exception caught in uploadDataPointsBatch.
        sqsClient = new AmazonSQSClient(
                credentials,
                new ClientConfiguration()
                        .withConnectionTimeout(10 * 1000)
                        .withSocketTimeout(10 * 1000)
        );
        sqsClient.setRegion(region);
        this.queueUrl = queueUrl;
        serializer = new DataPointsEncoder();
    }

    /**
     * Creates a SQS uploader instance that can be used to upload data to SQS queue.
     * @param appId application id.
     * @param driveId drive id.
     * @param driverId driver id.
     * @param sdkKey parameters to upload to AWS SQS.
     * @param credentials AWS credentials.
     * @return SQS uploader instance.
     */
    public static SqsUploader createInstance(
            String appId, String driveId, String driverId, SdkKey sdkKey,
            AWSCredentials credentials) {
        // Region.getRegion returns null for an unknown region name, and that case, like a missing
        // queue URL, returns null without building a client.
        Region region = Region.getRegion(sdkKey.awsRegion);
        if (region == null || sdkKey.sqsUrl == null) {
            SdkLogger.logDebug("SQSUploader", "createInstance",
                    "Failed to create uploader with AWS Region: %s, and SQS Url: %s",
                    sdkKey.awsRegion, sdkKey.sqsUrl);
            return null;
        }

        try {
            SdkLogger.logDebug("SQSUploader", "createInstance",
                    "Uploading to region: %s and queue: %s", region.getName(),
                    sdkKey.sqsUrl);
            // driveId is stored as sessionKey and driverId as userId.
            return new SqsUploader(
                    appId,
                    driveId,
                    driverId,
                    credentials,
                    sdkKey.sqsUrl,
                    region
            );
        } catch (Exception e) {
            // Any exception while building the client is reported and logged, and null is returned
            // just as in the missing-configuration case.
            ErrorLogger.reportError(e);

            SdkLogger.logError("SQSUploader", "createInstance",
                    "Exception in creating SQS uploader", e.getMessage());
            SdkLogger.logDebug("SQSUploader", "createInstance",
                    Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Uploads data points to SQS queue.
     */
    public <T extends DataPoint> long uploadDataPoints(List<T> datapoints, Job uploadJob) {
        // The result is the timestamp of the last point in the last slice sent, or -1 when nothing
        // was sent: an empty list, no queue, a failed first slice, or cancellation before the
        // first slice.
        if (datapoints.size() == 0) {
            return -1;
        }

        // Check if SQS is available
        if (queueUrl == null) {
            return -1;
        }

        // Number of data points per message: 192 KiB divided by the
        // upload size of a data point plus a quarter.
        int maxDataPointsPerEntry = 16 * 12 * 1024 / (5 * datapoints.get(0).uploadSizeBytes() / 4);

        long startingBytesSent = bytesSent;
        int numDataPoints = 0;
        int numEntries = 0;
        long lastTimeStamp = -1;
        boolean success = true;

        // Example with an uploadSizeBytes of 40: 5*40/4 = 50 and 196,608/50 = 3,932 points per
        // message. 10,000 points then go out as slices [0,3932), [3932,7864) and [7864,10000),
        // three messages. The size is read from the first point only, so the list is expected to
        // hold points of one type.
        while (numEntries * maxDataPointsPerEntry < datapoints.size()) {
            // Cancellation is checked before each slice, so a send already started finishes, and
            // the return value covers only slices already sent.
            if (uploadJob.isCancelled()) {
                return lastTimeStamp;
            }

            List<T> dataPointList = datapoints.subList(
                    numEntries * maxDataPointsPerEntry,
                    Math.min((numEntries + 1) * maxDataPointsPerEntry, datapoints.size())
            );

            // On failure the loop stops; later slices are not attempted and lastTimeStamp keeps
            // the value from the previous success.
            success = uploadDataPointsBatch(dataPointList);
            if (success) {
                // The last element's timestamp is taken as progress, which relies on points within
                // a slice being in time order.
                lastTimeStamp = dataPointList.get(dataPointList.size()-1).timestamp;
                numDataPoints += dataPointList.size();
                numEntries++;
            } else {
                // If one request failed, bail out.
                break;
            }
        }

        if (numDataPoints != 0) {
            SdkLogger.logDebug("SQSUploader", "uploadDataPoints",
                    "Uploaded %s. %d/%d points, %d bytes, till %d.",
                    datapoints.get(0).getClass().getName(),
                    numDataPoints, datapoints.size(),
                    bytesSent - startingBytesSent, lastTimeStamp);
        }

        return lastTimeStamp;
    }

    /**
     * Returns true only if the message was sent; any caught failure returns false and leaves
     * bytesSent unchanged. The list must be non-empty, since its first element decides the data
     * type and the sensed frequency.
     */
    private <T extends DataPoint> boolean uploadDataPointsBatch(List<T> dataPointList) {

        boolean success = true;
        try {
            @NonNull DataMessage.DataMessageBuilder builder = new DataMessage.DataMessageBuilder();

            // Set the version of the protocol being followed
            builder
                    .setVersionId((short)3)
                    .setPayload(ByteString.of(serializer.encodeDataPoints(dataPointList)))
                    .setDriverId(sessionKey)
                    .setClientType(PlatformType.android)
                    .setDataVersionId((short)3)
                    .setApplicationId(applicationId)
                    .setUserId(userId);

            // Mapping data class to DataType
            Class clz = dataPointList.get(0).getClass();
            // An unmapped class is reported and the batch fails without sending anything.
            DataType dataType = EventTypeMapper.dataKindFor(clz);

            if (dataType == null) {
                ErrorLogger.reportError(new IllegalArgumentException(
                        String.format("Unknown DataPoint class %s", dataPointList.get(0).getClass().getName())
                ));
                return false;
            }

            builder.setDataType(dataType);

            // The sensed frequency is set only for these three classes; other types keep whatever
            // the builder starts with.
            if (clz == HighFreqGps.class) {
                builder.payloadSensedFrequency = 2.0;
            } else if (clz == GPS.class) {
                builder.payloadSensedFrequency = 1.0;
            } else if (clz == Motion.class) {
                builder.payloadSensedFrequency = 5.0;
            }

            // The message is serialized with Thrift's binary protocol into an in-memory buffer,
            // then Base64-encoded without line breaks because SQS message bodies are text.
            BufferTransport transport = new BufferTransport();
            BinaryProtocol protocol = new BinaryProtocol(transport);

            builder.build().write(protocol);
            String messageBody =
                    Base64.encodeToString(transport.b.readByteArray(), Base64.NO_WRAP);

            SendMessageRequest entry = new SendMessageRequest(queueUrl, messageBody);
            sqsClient.sendMessage(entry);
            // Counted only after sendMessage returns without throwing.
            bytesSent += messageBody.length();
        } catch (InvalidMessageContentsException e) {
            // InvalidMessageContentsException is caught before AmazonServiceException because it
            // is a subclass of it, just as AmazonServiceException is of AmazonClientException;
            // these catches must stay ordered from most to least specific.
            success = false;
            SdkLogger.logDebug("SQSUploader", "uploadDataPointsBatch",
                    "Invalid JSON encoding", e);
        } catch (AmazonServiceException e) {
            success = false;
            String msg = "Amazon service could not receive data ";
            msg +=  dataPointList.get(0).getClass().getName() + ". ";
            msg += "Num datapoints: " + dataPointList.size();
            SdkLogger.logDebug("SQSUploader", "uploadDataPointsBatch", msg, e);
        } catch (AmazonClientException e) {
            success = false;
            SdkLogger.logDebug("SQSUploader", "uploadDataPointsBatch",
                    "Amazon client could not send data", e);
        } catch (IOException e) {
            // The data could not be encoded with thrifty.
            success = false;
            SdkLogger.logDebug("SQSUploader", "uploadDataPointsBatch",
                    "Couldn't write Data to protocol: " + e.getMessage()
            );
        }

        return success;
    }
}
