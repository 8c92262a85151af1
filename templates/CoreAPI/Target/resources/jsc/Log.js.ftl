// Copied once per operation as it is: logs the SOAPAction sent to the target.
var soapAction = context.getVariable("request.header.SOAPAction");
print("Calling the target with SOAPAction " + soapAction);
