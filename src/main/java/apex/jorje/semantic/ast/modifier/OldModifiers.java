/*
 * Packs parser modifiers into a 64-bit mask in which each ModifierType owns the bit at its
 * ordinal. fromModifiers walks the parser list and sets one bit per keyword. It skips annotations
 * entirely, so it never sets the constants flagged as annotations. set, unset and get then change
 * or read single bits, and getModifiers exposes the whole mask.
 */
package apex.jorje.semantic.ast.modifier;

import java.util.List;

public class OldModifiers {
    /**
     * Bit n is set when the ModifierType with ordinal n is present; the mask starts empty.
     */
    private long modifiers = 0;

    /**
     * Instances come only from fromModifiers.
     */
    private OldModifiers() {
        // private constructor
    }

    public static OldModifiers fromModifiers(final List<apex.jorje.data.ast.Modifier> modifiers) {
        final OldModifiers oldModifiers = new OldModifiers();
        // A keyword repeated in the list just sets the same bit again.
        for (apex.jorje.data.ast.Modifier modifier : modifiers) {
            modifier._switch(new apex.jorje.data.ast.Modifier.SwitchBlock() {
                @Override
                public void _case(apex.jorje.data.ast.Modifier.TestMethodModifier x) {
                    oldModifiers.set(ModifierType.TestMethod);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.GlobalModifier x) {
                    oldModifiers.set(ModifierType.GlobalIdentifier);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.WebServiceModifier x) {
                    oldModifiers.set(ModifierType.WebService);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.PublicModifier x) {
                    oldModifiers.set(ModifierType.PublicIdentifier);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.PrivateModifier x) {
                    oldModifiers.set(ModifierType.PrivateIdentifier);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.ProtectedModifier x) {
                    oldModifiers.set(ModifierType.ProtectedIdentifier);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.WithSharingModifier x) {
                    oldModifiers.set(ModifierType.WithSharing);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.WithoutSharingModifier x) {
                    oldModifiers.set(ModifierType.WithoutSharing);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.StaticModifier x) {
                    oldModifiers.set(ModifierType.StaticIdentifier);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.TransientModifier x) {
                    oldModifiers.set(ModifierType.TransientIdentifier);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.AbstractModifier x) {
                    oldModifiers.set(ModifierType.AbstractIdentifier);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.FinalModifier x) {
                    oldModifiers.set(ModifierType.FinalIdentifier);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.OverrideModifier x) {
                    oldModifiers.set(ModifierType.MethodOverrides);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.VirtualModifier x) {
                    oldModifiers.set(ModifierType.VirtualIdentifier);
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.Annotation x) {
                    // Intentionally blank
                }
            });
        }
        return oldModifiers;
    }

    /**
     * Example: GlobalIdentifier has ordinal 12, so setting it ORs in 1L << 12, which is 4096. The
     * 1L literal keeps the shift in 64 bits; an int shift would wrap at 32.
     */
    public void set(ModifierType bit) {
        modifiers |= (1L << bit.ordinal());
    }

    /**
     * Clears just that bit and leaves the rest as they are.
     */
    public void unset(ModifierType bit) {
        modifiers &= ~(1L << bit.ordinal());
    }

    /**
     * Tests one bit; the mask records only presence, so that is all it can report.
     */
    public boolean get(ModifierType bit) {
        return (modifiers & (1L << bit.ordinal())) != 0;
    }

    /**
     * Raw mask; its meaning depends on the exact order of the enum constants below.
     */
    public long getModifiers() {
        return modifiers;
    }

    /**
     * Each constant's ordinal is its bit position in the modifier mask; the flag marks
     * the types that are written as annotations.
     */
    public enum ModifierType {
        /**
         * Ordinals are bit positions, so inserting or reordering constants changes every later bit
         * in stored masks. The 54 constants use bits 0 to 53; Java masks a long shift count to six
         * bits, so an ordinal of 64 would reuse bit 0.
         */
        TestMethod,
        PublicIdentifier,
        WebService,
        AuraEnabled(true),
        ReadOnly(true),
        FinalIdentifier,
        PrivateIdentifier,
        ProtectedIdentifier,
        AbstractIdentifier,
        MethodOverrides,
        StaticIdentifier,
        VirtualIdentifier,
        GlobalIdentifier,
        WithSharing,
        WithoutSharing,
        TransientIdentifier,
        Future(true),
        PublicGetter,
        PrivateGetter,
        GlobalGetter,
        LegacyDefaultVisibilityGetter,
        PublicSetter,
        PrivateSetter,
        GlobalSetter,
        LegacyDefaultVisibilitySetter,
        CallOut,
        ProtectedGetter,
        ProtectedSetter,
        Deprecated(true),
        Constructable,
        SfdcOnly(true),
        PrivateApi(true),
        AllowCertifiedApex(true),
        HiddenFromDoc(true),
        RemoteAction(true),
        RestResource(true),
        HttpGet(true),
        HttpPost(true),
        HttpPut(true),
        HttpPatch(true),
        HttpDelete(true),
        SeeAllData,
        OnInstall,
        DisplayLabel,
        ScheduleAccess,
        Schedulable,
        Batchable,
        MessageSetName,
        VisibleApiVersion(true),
        MinApiVersion,
        MaxApiVersion,
        UseConnectSerializer(true),
        UseConnectDeserializer(true),
        TestVisible(true);

        public final boolean isAnnotation;

        /**
         * Constants declared without an argument are plain modifiers, not annotations.
         */
        ModifierType() {
            this(false);
        }

        ModifierType(boolean annotation) {
            this.isAnnotation = annotation;
        }
    }
}
