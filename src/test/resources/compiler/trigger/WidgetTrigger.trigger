trigger WidgetTrigger on Widget__c (before insert, after update) {
    for (Widget__c w : Trigger.new) {
        if (w.Quantity__c == null) {
            w.Quantity__c = 0;
        }
    }
}
