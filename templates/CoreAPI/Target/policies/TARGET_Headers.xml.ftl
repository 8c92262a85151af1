<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
<AssignMessage async="false" continueOnError="false" enabled="true" name="${targetName}_${targetServiceName}_Headers">
    <DisplayName>${targetName}_${targetServiceName}_Headers</DisplayName>
    <Set>
        <Headers>
            <Header name="X-Target-Service">${targetServiceName}</Header>
        </Headers>
    </Set>
    <AssignTo createNew="false" transport="http" type="request"/>
</AssignMessage>
