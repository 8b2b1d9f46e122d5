package com.alrirex.communication;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;

import unnamed.DescriptorAssigner;

public final class cs {
    private static Descriptors.Descriptor descriptor0 = null;
    static GeneratedMessage.FieldAccessorTable fieldAccessorTable0 = null;
    private static Descriptors.Descriptor descriptor1 = null;
    static GeneratedMessage.FieldAccessorTable fieldAccessorTable1 = null;
    private static Descriptors.Descriptor descriptor2 = null;
    static GeneratedMessage.FieldAccessorTable fieldAccessorTable2 = null;
    private static Descriptors.Descriptor descriptor3 = null;
    static GeneratedMessage.FieldAccessorTable fieldAccessorTable3 = null;
    private static Descriptors.Descriptor descriptor4 = null;
    static GeneratedMessage.FieldAccessorTable fieldAccessorTable4 = null;
    private static Descriptors.Descriptor descriptor5 = null;
    static GeneratedMessage.FieldAccessorTable fieldAccessorTable5 = null;
    private static Descriptors.Descriptor descriptor6 = null;
    static GeneratedMessage.FieldAccessorTable fieldAccessorTable6 = null;
    private static Descriptors.Descriptor descriptor7 = null;
    static GeneratedMessage.FieldAccessorTable fieldAccessorTable7 = null;
    private static Descriptors.Descriptor descriptor8 = null;
    static GeneratedMessage.FieldAccessorTable fieldAccessorTable8 = null;
    private static Descriptors.Descriptor descriptor9 = null;
    static GeneratedMessage.FieldAccessorTable fieldAccessorTable9 = null;
    private static Descriptors.Descriptor descriptor10 = null;
    static GeneratedMessage.FieldAccessorTable fieldAccessorTable10 = null;
    private static Descriptors.Descriptor descriptor11 = null;
    static GeneratedMessage.FieldAccessorTable fieldAccessorTable11 = null;
    private static Descriptors.FileDescriptor fileDescriptor = null;

    static {
        String[] descriptorData = {"\n\bCS.proto\u0012\u0003api\u001a\tCMN.proto\"\u00ef\u0001\n\u000fLocationMessage\u0012+\n\u000einitialization\u0018\u0001 \u0001(\u000b2\u0013.api.Initialization\u0012\u001d\n\u0007request\u0018\u0002 \u0001(\u000b2\f.api.Request\u0012\u001f\n\bresponse\u0018\u0003 \u0001(\u000b2\r.api.Response\u00122\n\rinit_response\u0018\u0004 \u0001(\u000b2\u001b.api.InitializationResponse\u0012\"\n\u0004stop\u0018\u0005 \u0001(\u000b2\u0014.api.StopPositioning\u0012\u0017\n\u000fsequence_number\u0018\u0006 \u0001(\r\"6\n\u000fStopPositioning\u0012\u0012\n\nsession_id\u0018\u0001 \u0001(\t\u0012\u000f\n\u0007quality\u0018\u0002 \u0001(\r\"\u00c3\u0001\n\u000eInitialization\u0012!\n\talgorithm\u0018\u0001 \u0001(\u000b2\u000e.api.Algorithm\u0012\u0014\n\fdevice_model\u0018\u0002 \u0001(\t",
                "\u0012\u0013\n\u000bbuilding_id\u0018\u0003 \u0003(\t\u0012\u0010\n\blevel_id\u0018\u0004 \u0003(\t\u0012\u0013\n\u000bgraphics_id\u0018\u0005 \u0003(\t\u0012\u0010\n\bida_uuid\u0018\u0006 \u0001(\t\u0012\u0014\n\fposition_lat\u0018\u0007 \u0001(\u0001\u0012\u0014\n\fposition_lon\u0018\b \u0001(\u0001\"q\n\u0016InitializationResponse\u0012\u0012\n\nsession_id\u0018\u0001 \u0001(\t\u0012\u001f\n\bfeedback\u0018\u0002 \u0001(\u000b2\r.api.Feedback\u0012\"\n\u0006status\u0018\u0003 \u0001(\u000b2\u0012.api.ServiceStatus\"*\n\tAlgorithm\u0012\f\n\u0004type\u0018\u0001 \u0001(\r\u0012\u000f\n\u0007version\u0018\u0002 \u0001(\r\"\u009a\u0002\n\u0007Request\u0012\u0012\n\nsession_id\u0018\u0001 \u0001(\t\u0012\u000f\n\u0007seq_num\u0018\u0002 \u0001(\r\u0012\u0010\n\bida_uuid\u0018\u0003 \u0001(\t\u0012\u0014\n\fdevice_model\u0018\u0004 \u0001(\t\u0012\u0013\n\u000bbuilding_id\u0018\u0005 \u0001(\t\u0012\u0010\n\blevel",
                "_id\u0018\u0006 \u0001(\t\u0012\u0013\n\u000bgraphics_id\u0018\u0007 \u0001(\t\u0012\u0014\n\fposition_lat\u0018\b \u0001(\u0001\u0012\u0014\n\fposition_lon\u0018\t \u0001(\u0001\u0012%\n\u000bsensor_data\u0018\n \u0001(\u000b2\u0010.api.Measurement\u00123\n\u0013encoded_sensor_data\u0018\u000b \u0001(\u000b2\u0016.api.OnlineMeasurement\"\u0090\u0001\n\bResponse\u0012\u000f\n\u0007seq_num\u0018\u0001 \u0001(\r\u0012\u001e\n\u0007control\u0018\u0002 \u0001(\u000b2\r.api.Feedback\u0012\u001f\n\bposition\u0018\u0003 \u0003(\u000b2\r.api.Position\u00122\n\u0014possible_transitions\u0018\u0004 \u0003(\u000b2\u0014.api.LogicalPosition\"\u008c\u0002\n\bPosition\u0012\u0013\n\u000bprobability\u0018\u0001 \u0001(\u0002\u0012\u001f\n\bbuilding\u0018\u0002 \u0001(\u000b2\r.api.Building\u0012\u0019\n\u0005level\u0018\u0003 \u0001(\u000b2\n.ap",
                "i.Level\u0012\u001e\n\bgraphics\u0018\u0004 \u0001(\u000b2\f.api.Graphic\u0012\u0014\n\fposition_lat\u0018\u0005 \u0001(\u0001\u0012\u0014\n\fposition_lon\u0018\u0006 \u0001(\u0001\u0012\u0012\n\nposition_i\u0018\u0007 \u0001(\r\u0012\u0012\n\nposition_j\u0018\b \u0001(\r\u0012\u0013\n\u000bheading_rad\u0018\t \u0001(\u0002\u0012\u0012\n\nposition_x\u0018\n \u0001(\u0001\u0012\u0012\n\nposition_y\u0018\u000b \u0001(\u0001\"m\n\u000fLogicalPosition\u0012\u001f\n\bbuilding\u0018\u0001 \u0001(\u000b2\r.api.Building\u0012\u0019\n\u0005level\u0018\u0002 \u0001(\u000b2\n.api.Level\u0012\u001e\n\bgraphics\u0018\u0003 \u0001(\u000b2\f.api.Graphic\"^\n\bFeedback\u0012\u001a\n\u0012sampling_frequence\u0018\u0001 \u0001(\r\u0012\u0019\n\u0011sessionStatusInfo\u0018\u0002 \u0001(\t\u0012\u001b\n\u0013last_stored_seq_num\u0018\u0003 \u0001(\r\"?\n\u0005State",
                "\u0012\f\n\u0004type\u0018\u0001 \u0001(\r\u0012\r\n\u0005index\u0018\u0002 \u0001(\r\u0012\u0019\n\u0005value\u0018\u0003 \u0003(\u000b2\n.api.Value\".\n\rServiceStatus\u0012\f\n\u0004code\u0018\u0001 \u0001(\r\u0012\u000f\n\u0007message\u0018\u0002 \u0001(\tB#\n\u001dcom.indooratlas.communicationB\u0002cs"};
        // Builds the CS.proto file descriptor; the assigner receives the result.
        DescriptorAssigner assigner = new DescriptorAssigner();
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new Descriptors.FileDescriptor[]{cmn.getDescriptor()}, assigner);
    }

    private cs() {
    }

    public static void registerAllExtensions(ExtensionRegistry extensionRegistry) {
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return fileDescriptor;
    }

    public static Descriptors.Descriptor getLocationMessageDescriptor() {
        return descriptor0;
    }

    public static Descriptors.Descriptor getStopPositioningDescriptor() {
        return descriptor1;
    }

    public static Descriptors.Descriptor getInitializationDescriptor() {
        return descriptor2;
    }

    public static Descriptors.Descriptor getInitializationResponseDescriptor() {
        return descriptor3;
    }

    public static Descriptors.Descriptor getAlgorithmDescriptor() {
        return descriptor4;
    }

    public static Descriptors.Descriptor getRequestDescriptor() {
        return descriptor5;
    }

    public static Descriptors.Descriptor getResponseDescriptor() {
        return descriptor6;
    }

    public static Descriptors.Descriptor getPositionDescriptor() {
        return descriptor7;
    }

    public static Descriptors.Descriptor getLogicalPositionDescriptor() {
        return descriptor8;
    }

    public static Descriptors.Descriptor getFeedbackDescriptor() {
        return descriptor9;
    }

    public static Descriptors.Descriptor getStateDescriptor() {
        return descriptor10;
    }

    public static Descriptors.Descriptor getServiceStatusDescriptor() {
        return descriptor11;
    }

    public static Descriptors.FileDescriptor setFileDescriptor(Descriptors.FileDescriptor fileDescriptor) {
        cs.fileDescriptor = fileDescriptor;
        return fileDescriptor;
    }

    public static Descriptors.Descriptor setLocationMessageDescriptor(Descriptors.Descriptor descriptor) {
        descriptor0 = descriptor;
        return descriptor;
    }

    public static GeneratedMessage.FieldAccessorTable setLocationMessageFieldAccessorTable(GeneratedMessage.FieldAccessorTable fieldAccessorTable) {
        fieldAccessorTable0 = fieldAccessorTable;
        return fieldAccessorTable;
    }

    public static Descriptors.Descriptor setStopPositioningDescriptor(Descriptors.Descriptor descriptor) {
        descriptor1 = descriptor;
        return descriptor;
    }

    public static GeneratedMessage.FieldAccessorTable setStopPositioningFieldAccessorTable(GeneratedMessage.FieldAccessorTable fieldAccessorTable) {
        fieldAccessorTable1 = fieldAccessorTable;
        return fieldAccessorTable;
    }

    public static Descriptors.Descriptor setInitializationDescriptor(Descriptors.Descriptor descriptor) {
        descriptor2 = descriptor;
        return descriptor;
    }

    public static GeneratedMessage.FieldAccessorTable setInitializationFieldAccessorTable(GeneratedMessage.FieldAccessorTable fieldAccessorTable) {
        fieldAccessorTable2 = fieldAccessorTable;
        return fieldAccessorTable;
    }

    public static Descriptors.Descriptor setInitializationResponseDescriptor(Descriptors.Descriptor descriptor) {
        descriptor3 = descriptor;
        return descriptor;
    }

    public static GeneratedMessage.FieldAccessorTable setInitializationResponseFieldAccessorTable(GeneratedMessage.FieldAccessorTable fieldAccessorTable) {
        fieldAccessorTable3 = fieldAccessorTable;
        return fieldAccessorTable;
    }

    public static Descriptors.Descriptor setAlgorithmDescriptor(Descriptors.Descriptor descriptor) {
        descriptor4 = descriptor;
        return descriptor;
    }

    public static GeneratedMessage.FieldAccessorTable setAlgorithmFieldAccessorTable(GeneratedMessage.FieldAccessorTable fieldAccessorTable) {
        fieldAccessorTable4 = fieldAccessorTable;
        return fieldAccessorTable;
    }

    public static Descriptors.Descriptor setRequestDescriptor(Descriptors.Descriptor descriptor) {
        descriptor5 = descriptor;
        return descriptor;
    }

    public static GeneratedMessage.FieldAccessorTable setRequestFieldAccessorTable(GeneratedMessage.FieldAccessorTable fieldAccessorTable) {
        fieldAccessorTable5 = fieldAccessorTable;
        return fieldAccessorTable;
    }

    public static Descriptors.Descriptor setResponseDescriptor(Descriptors.Descriptor descriptor) {
        descriptor6 = descriptor;
        return descriptor;
    }

    public static GeneratedMessage.FieldAccessorTable setResponseFieldAccessorTable(GeneratedMessage.FieldAccessorTable fieldAccessorTable) {
        fieldAccessorTable6 = fieldAccessorTable;
        return fieldAccessorTable;
    }

    public static Descriptors.Descriptor setPositionDescriptor(Descriptors.Descriptor descriptor) {
        descriptor7 = descriptor;
        return descriptor;
    }

    public static GeneratedMessage.FieldAccessorTable setPositionFieldAccessorTable(GeneratedMessage.FieldAccessorTable fieldAccessorTable) {
        fieldAccessorTable7 = fieldAccessorTable;
        return fieldAccessorTable;
    }

    public static Descriptors.Descriptor setLogicalPositionDescriptor(Descriptors.Descriptor descriptor) {
        descriptor8 = descriptor;
        return descriptor;
    }

    public static GeneratedMessage.FieldAccessorTable setLogicalPositionFieldAccessorTable(GeneratedMessage.FieldAccessorTable fieldAccessorTable) {
        fieldAccessorTable8 = fieldAccessorTable;
        return fieldAccessorTable;
    }

    public static Descriptors.Descriptor setFeedbackDescriptor(Descriptors.Descriptor descriptor) {
        descriptor9 = descriptor;
        return descriptor;
    }

    public static GeneratedMessage.FieldAccessorTable setFeedbackFieldAccessorTable(GeneratedMessage.FieldAccessorTable fieldAccessorTable) {
        fieldAccessorTable9 = fieldAccessorTable;
        return fieldAccessorTable;
    }

    public static Descriptors.Descriptor setStateDescriptor(Descriptors.Descriptor descriptor) {
        descriptor10 = descriptor;
        return descriptor;
    }

    public static GeneratedMessage.FieldAccessorTable setStateFieldAccessorTable(GeneratedMessage.FieldAccessorTable fieldAccessorTable) {
        fieldAccessorTable10 = fieldAccessorTable;
        return fieldAccessorTable;
    }

    public static Descriptors.Descriptor setServiceStatusDescriptor(Descriptors.Descriptor descriptor) {
        descriptor11 = descriptor;
        return descriptor;
    }

    public static GeneratedMessage.FieldAccessorTable setServiceStatusFieldAccessorTable(GeneratedMessage.FieldAccessorTable fieldAccessorTable) {
        fieldAccessorTable11 = fieldAccessorTable;
        return fieldAccessorTable;
    }
}
