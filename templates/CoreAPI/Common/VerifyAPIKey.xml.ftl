<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
<!-- Common policy ${policyName}, version ${version} -->
<VerifyAPIKey async="false" continueOnError="false" enabled="true" name="${policyName}">
    <DisplayName>${policyName}</DisplayName>
    <APIKey ref="request.header.x-api-key"/>
</VerifyAPIKey>
