/*
 * Wires the descriptors of the twelve message types into cs. Each message descriptor is taken by
 * its position in the file, and a field accessor table is built from it. The setter's returned
 * descriptor becomes the input to table(), so each message's descriptor and accessor table are set
 * together.
 */
package unnamed;

import com.alrirex.communication.cs;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;

import java.util.List;

/**
 * Receives the CS.proto file descriptor that cs builds from its own data and hands it, and each
 * of its messages in file order, to cs's setters.
 */
public final class DescriptorAssigner implements Descriptors.FileDescriptor.InternalDescriptorAssigner {

    @Override
    public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
        cs.setFileDescriptor(root);
        // Indexes 0 to 11 must match the file's message order. A file with fewer messages makes
        // get throw IndexOutOfBoundsException.
        List<Descriptors.Descriptor> messages = root.getMessageTypes();
        cs.setLocationMessageFieldAccessorTable(table(cs.setLocationMessageDescriptor(messages.get(0))));
        cs.setStopPositioningFieldAccessorTable(table(cs.setStopPositioningDescriptor(messages.get(1))));
        cs.setInitializationFieldAccessorTable(table(cs.setInitializationDescriptor(messages.get(2))));
        cs.setInitializationResponseFieldAccessorTable(table(cs.setInitializationResponseDescriptor(messages.get(3))));
        cs.setAlgorithmFieldAccessorTable(table(cs.setAlgorithmDescriptor(messages.get(4))));
        cs.setRequestFieldAccessorTable(table(cs.setRequestDescriptor(messages.get(5))));
        cs.setResponseFieldAccessorTable(table(cs.setResponseDescriptor(messages.get(6))));
        cs.setPositionFieldAccessorTable(table(cs.setPositionDescriptor(messages.get(7))));
        cs.setLogicalPositionFieldAccessorTable(table(cs.setLogicalPositionDescriptor(messages.get(8))));
        cs.setFeedbackFieldAccessorTable(table(cs.setFeedbackDescriptor(messages.get(9))));
        cs.setStateFieldAccessorTable(table(cs.setStateDescriptor(messages.get(10))));
        cs.setServiceStatusFieldAccessorTable(table(cs.setServiceStatusDescriptor(messages.get(11))));
        // Returning null tells the protobuf runtime that there are no extensions to register.
        return null;
    }

    /** Accessor table keyed by the camel-case field names, as protoc names the accessors. */
    private static GeneratedMessage.FieldAccessorTable table(Descriptors.Descriptor descriptor) {
        List<Descriptors.FieldDescriptor> fields = descriptor.getFields();
        String[] names = new String[fields.size()];
        for (int i = 0; i < names.length; i++) {
            // The JSON name is the field name in camel case, for example heading_degrees becomes
            // headingDegrees.
            String json = fields.get(i).getJsonName();
            // Capitalising the first letter turns headingDegrees into HeadingDegrees, the form the
            // accessor table uses to find getHeadingDegrees and its sibling methods.
            names[i] = Character.toUpperCase(json.charAt(0)) + json.substring(1);
        }
        return new GeneratedMessage.FieldAccessorTable(descriptor, names);
    }
}
