<?xml version="1.0" encoding="UTF-8"?>
<!-- XmlUtil.getXsltVersion: answers <Version>1</Version> or <Version>2</Version>, the XSLT version of the processor -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:template match="/">
        <Version><xsl:value-of select="floor(number(system-property('xsl:version')))"/></Version>
    </xsl:template>
</xsl:stylesheet>
