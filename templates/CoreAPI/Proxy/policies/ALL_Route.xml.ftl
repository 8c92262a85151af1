<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
<AssignMessage async="false" continueOnError="false" enabled="true" name="${api.name}_Route">
    <DisplayName>${api.name}_Route</DisplayName>
    <AssignVariable>
        <Name>route.target</Name>
        <Value>${targetService}</Value>
    </AssignVariable>
    <AssignVariable>
        <Name>route.operation</Name>
        <Value>${api.name}</Value>
    </AssignVariable>
</AssignMessage>
