<?xml version="1.0" encoding="UTF-8"?>
<!-- GtmlRendererUtil.addGtmlStyleInformation: the graph's GTML with the colour style (parameter insertStr, the
     filled-in xmlinsert/gtmlstyle.xml) put first inside its root element -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:param name="insertStr"/>
    <xsl:param name="locale"/>
    <xsl:param name="tickValueFontSize"/>
    <xsl:param name="axisLabelFontSize"/>
    <xsl:param name="legendValueFontSize"/>
    <xsl:param name="fontFamily"/>

    <xsl:template match="/*">
        <xsl:copy>
            <xsl:apply-templates select="@*"/>
            <xsl:value-of select="$insertStr" disable-output-escaping="yes"/>
            <xsl:apply-templates select="node()"/>
        </xsl:copy>
    </xsl:template>

    <xsl:template match="@*|node()">
        <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
    </xsl:template>
</xsl:stylesheet>
