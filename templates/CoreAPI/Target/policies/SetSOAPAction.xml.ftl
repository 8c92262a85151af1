<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
<AssignMessage async="false" continueOnError="false" enabled="true" name="${targetName}_${targetServiceName}_${SOAPAction}_SetSOAPAction">
    <DisplayName>${targetName}_${targetServiceName}_${SOAPAction}_SetSOAPAction</DisplayName>
    <Set>
        <Headers>
            <Header name="SOAPAction">${SOAPAction}</Header>
        </Headers>
    </Set>
    <AssignTo createNew="false" transport="http" type="request"/>
</AssignMessage>
