<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
<TargetEndpoint name="${targetName}_${targetServiceName}">
    <Description>${targetDescription!}</Description>
    <PreFlow name="PreFlow">
        <Request>
            <Step>
                <Name>${targetName}_${targetServiceName}_Headers</Name>
            </Step>
        </Request>
        <Response/>
    </PreFlow>
    <Flows>
<#list targetSOAPActions as SOAPAction>
        <Flow name="${SOAPAction}">
            <Condition>route.operation = "${SOAPAction}"</Condition>
            <!-- Steps: flowfragments/${targetName}_${targetServiceName}_${SOAPAction}_request.flowfrag -->
        </Flow>
</#list>
    </Flows>
    <HTTPTargetConnection>
        <URL>${targetPath}</URL>
    </HTTPTargetConnection>
</TargetEndpoint>
